package com.taobao.alijk.im.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.alijk.reslocator.Util;

/**
 * Opens chats with doctors: the conversation page of the app's messaging module, reached through
 * the page router.
 */
public class ImManager {
    private static final String CONVERSATION_PAGE = "selvodor://page.selvodor/imConversation";
    private static ImManager sInstance;

    public static synchronized ImManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImManager();
        }
        return sInstance;
    }

    /**
     * Opens the conversation with targetNick; canSend false shows the history only (the doctor's
     * service has expired). title and extraInfo go into the page's query when given, extras into
     * its intent.
     */
    public void OpenConversation(Context context, String targetNick, boolean canSend, String title,
                                 String extraInfo, Bundle extras) {
        if (context == null || TextUtils.isEmpty(targetNick)) {
            return;
        }
        Uri.Builder url = Uri.parse(CONVERSATION_PAGE).buildUpon()
                .appendQueryParameter("targetNick", targetNick)
                .appendQueryParameter("canSend", String.valueOf(canSend));
        if (!TextUtils.isEmpty(title)) {
            url.appendQueryParameter("title", title);
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            url.appendQueryParameter("extraInfo", extraInfo);
        }
        Util.openSelvodor(context, url.build().toString(), true, extras);
    }
}
