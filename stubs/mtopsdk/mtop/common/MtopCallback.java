package mtopsdk.mtop.common;

/**
 * Stand-in for mtopsdk (outside framework code): listener types of a gateway call.
 */
public class MtopCallback {

    public interface MtopFinishListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
