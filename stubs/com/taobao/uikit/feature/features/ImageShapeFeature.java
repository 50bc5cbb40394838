package com.taobao.uikit.feature.features;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Stand-in for the UI kit's image shape feature (outside framework code): clips the view it is
 * applied to, to a circle (shape 0) or a rectangle with the four given corner radii (shape 1).
 */
public class ImageShapeFeature {
    public static final int CIRCLE = 0;
    public static final int RECT_ROUND = 1;

    private int mShape = RECT_ROUND;
    private final float[] mRadii = new float[4];

    public void setShape(int shape) {
        mShape = shape;
    }

    /** Radii of the top-left, top-right, bottom-right and bottom-left corners in pixels. */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mRadii[0] = topLeft;
        mRadii[1] = topRight;
        mRadii[2] = bottomRight;
        mRadii[3] = bottomLeft;
    }

    /** Clips the view to this shape. */
    public void apply(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                int w = v.getWidth();
                int h = v.getHeight();
                if (mShape == CIRCLE) {
                    outline.setOval(0, 0, w, h);
                    return;
                }
                Path path = new Path();
                float[] radii = {mRadii[0], mRadii[0], mRadii[1], mRadii[1], mRadii[2], mRadii[2], mRadii[3], mRadii[3]};
                path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
                outline.setPath(path);
            }
        });
        view.setClipToOutline(true);
    }
}
