package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Stand-in for the UI kit's GIF view (outside framework code): an ImageView that decodes a GIF
 * resource and plays it.
 */
public class TMGifView extends ImageView {

    public TMGifView(Context context) {
        super(context);
    }

    public TMGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resId) {
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
            setImageDrawable(drawable);
            if (drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) drawable).start();
            }
        } catch (IOException | RuntimeException e) {
            Log.w("TMGifView", "cannot decode " + resId, e);
            setImageResource(resId);
        }
    }
}
