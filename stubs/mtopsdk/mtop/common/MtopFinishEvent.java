package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for mtopsdk (outside framework code): carries the answer to a finish listener.
 */
public class MtopFinishEvent {
    private final MtopResponse mtopResponse;

    public MtopFinishEvent(MtopResponse mtopResponse) {
        this.mtopResponse = mtopResponse;
    }

    public MtopResponse getMtopResponse() {
        return mtopResponse;
    }
}
