// Stand-in for ShadowLayout of the library com.gigamole.library (no registry serves it), written from
// the calls of SongFragment and ProFragment: a FrameLayout that draws its children's shape again,
// in the shadow colour and moved a little toward the shadow angle, behind them.
package com.gigamole.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private final Paint paint = new Paint();
    private final float distance;
    private boolean isShadowed = true;
    private float shadowAngle = 45;
    private int shadowColor = 0x55000000;
    private Bitmap bitmap;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        distance = 3 * getResources().getDisplayMetrics().density;
        int d = (int) distance;
        setPadding(getPaddingLeft() + d, getPaddingTop() + d, getPaddingRight() + d, getPaddingBottom() + d);
    }

    public void setIsShadowed(boolean isShadowed) {
        this.isShadowed = isShadowed;
        invalidate();
    }

    /**
     * Degrees clockwise from the right: 90 casts the shadow downward.
     */
    public void setShadowAngle(float shadowAngle) {
        this.shadowAngle = shadowAngle;
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isShadowed && getWidth() > 0 && getHeight() > 0) {
            if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            bitmap.eraseColor(0);
            super.dispatchDraw(new Canvas(bitmap));
            paint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));
            double a = Math.toRadians(shadowAngle);
            canvas.drawBitmap(bitmap, (float) Math.cos(a) * distance, (float) Math.sin(a) * distance, paint);
        }
        super.dispatchDraw(canvas);
    }
}
