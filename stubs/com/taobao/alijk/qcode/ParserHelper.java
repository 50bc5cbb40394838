package com.taobao.alijk.qcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the host's QR-code scanner (outside code and a camera): the camera "sees" the text
 * set in nextScan; callCamera hands it back to the calling screen as the extra "url" of a new
 * intent to that same screen (which must be single-top to get it in onNewIntent). Nothing seen,
 * nothing handed back.
 */
public class ParserHelper {
    public static volatile String nextScan;

    public static void callCamera(Activity activity, int requestCode, Bundle bundle) {
        String text = nextScan;
        if (text == null) {
            return;
        }
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtras(bundle);
        result.putExtra("url", text);
        activity.startActivity(result);
    }
}
