/*
 * Shows a remote image. setImageUrl paints a bitmap that is already in the shared memory cache, or
 * else shows the placeholder and queues a download. The pool thread caches a decoded bitmap and
 * then posts back to the main thread. There the bitmap is painted, or the error image if loading
 * failed, but only while the view still wants that URL. The shape helpers build an
 * ImageShapeFeature and hand this view to it.
 */
package com.taobao.alijk.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.uikit.feature.features.ImageShapeFeature;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows the image at a URL: loads it over HTTP on a background thread (keeping
 * recent images in memory) and shows the placeholder meanwhile, the error image if it fails.
 * Shape features clip it to a circle or rounded corners.
 */
public class JKUrlImageView extends ImageView {
    private static final String TAG = "JKUrlImageView";
    /**
     * One three-thread pool serves every instance, so at most three downloads run at a time and
     * later ones wait in its queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    /**
     * Shared by all instances and bounded by bitmap bytes, not entries: 8 MiB (8,388,608 bytes)
     * holds two 1000x1000 ARGB_8888 bitmaps of 4,000,000 bytes each, and adding a third evicts the
     * least recently used.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The URL the view should show now, checked on the main thread before a finished download
     * paints.
     */
    private String mUrl;
    private int mPlaceHoldResId = R.drawable.framework_image_placeholder;
    private int mErrorResId;

    public JKUrlImageView(Context context) {
        super(context);
    }

    public JKUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JKUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        // A URL starting with "//" gets "http:" in front, and this full form serves as both the
        // cache key and the download address.
        if (url != null && url.startsWith("//")) {
            url = "http:" + url;
        }
        mUrl = url;
        // Null or empty still updates mUrl, so a download still running for an earlier URL is
        // dropped when it finishes.
        if (TextUtils.isEmpty(url)) {
            showPlaceHold();
            return;
        }
        // A cache hit paints at once, with no placeholder flash and no download.
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        showPlaceHold();
        final String target = url;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(target);
                // Failures are not cached, so a later call for the same URL tries the download
                // again.
                if (bitmap != null) {
                    CACHE.put(target, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another URL while this one loaded, for
                        // example when it is reused in a list, and a stale result must not
                        // overwrite the newer one.
                        if (!target.equals(mUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else if (mErrorResId != 0) {
                            setImageResource(mErrorResId);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200 is logged and gives null, so the error image shows.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for bytes it can't decode, and the caller handles that
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void showPlaceHold() {
        if (mPlaceHoldResId != 0) {
            setImageResource(mPlaceHoldResId);
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * Used at the next placeholder display only; the image shown now does not change.
     */
    public void setPlaceHoldImageResId(int resId) {
        mPlaceHoldResId = resId;
    }

    public void setErrorImageResId(int resId) {
        mErrorResId = resId;
    }

    /** No placeholder: the view stays empty while loading. */
    public void clearPlaceHold() {
        mPlaceHoldResId = 0;
    }

    public void addFeature(ImageShapeFeature feature) {
        feature.apply(this);
    }

    /** Clips the image to a circle. */
    public void setFastCircleViewFeature() {
        ImageShapeFeature feature = new ImageShapeFeature();
        feature.setShape(ImageShapeFeature.CIRCLE);
        addFeature(feature);
    }

    public void setRoundCornerViewFeature() {
        setRoundCornerViewFeature(5);
    }

    /** Rounds the corners by the radius in dp. */
    public void setRoundCornerViewFeature(float radiusDp) {
        // Converts dp to pixels for all four corners: the default 5 dp at density 2.0 gives a 10
        // px radius.
        float radius = radiusDp * getResources().getDisplayMetrics().density;
        ImageShapeFeature feature = new ImageShapeFeature();
        feature.setShape(ImageShapeFeature.RECT_ROUND);
        feature.setCornerRadius(radius, radius, radius, radius);
        addFeature(feature);
    }
}
