package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Stand-in for mtopsdk (outside framework code): the entry that builds gateway calls.
 */
public class Mtop {
    private static final Mtop instance = new Mtop();

    public static Mtop instance(Context context) {
        return instance;
    }

    public MtopBuilder build(IMTOPDataObject request, String ttid) {
        return new MtopBuilder(request);
    }
}
