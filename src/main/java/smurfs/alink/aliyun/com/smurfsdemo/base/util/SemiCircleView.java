/*
 * Fills the top half of an ellipse spanning the whole view, in the colour from setARGB, whose
 * invalidate call redraws it at once.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A filled half circle, flat edge at the bottom, drawn in the colour given by setARGB.
 */
public class SemiCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    public SemiCircleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setARGB(int a, int r, int g, int b) {
        paint.setARGB(a, r, g, b);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Doubling the height puts the oval's top half exactly in the view: a 100×50 view gets a
        // 100×100 oval, and the 180° arc starting at the left fills the top as one wedge.
        oval.set(0, 0, getWidth(), getHeight() * 2);
        canvas.drawArc(oval, 180, 180, true, paint);
    }
}
