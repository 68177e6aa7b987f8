// Stand-in for Croller of the rotary knob library com.sdsmdg.harjot:croller (no registry serves it),
// written from MusicSettingActivity's calls: a knob whose progress (0..max) follows a drag around it.
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class Croller extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress, requested;
    private int max = 25;
    private int startOffset = 30;
    private boolean isContinuous;
    private float indicatorWidth = 7;
    private int indicatorColor = Color.RED;
    private int backCircleColor = Color.LTGRAY;
    private int mainCircleColor = Color.WHITE;
    private int progressPrimaryColor = Color.RED;
    private int progressSecondaryColor = Color.GRAY;
    private int labelColor = Color.BLACK;
    private float labelSize = 14;
    private String label = "";

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Shown within max; a value set before setMax is kept for the new max.
     */
    public void setProgress(int progress) {
        requested = progress;
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        setProgress(requested);
    }

    /**
     * Degrees left free on each side of the bottom of the dial.
     */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        invalidate();
    }

    /**
     * Not continuous: a drag can't jump across the free gap from max to 0 or back.
     */
    public void setIsContinuous(boolean isContinuous) {
        this.isContinuous = isContinuous;
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setBackCircleColor(int backCircleColor) {
        this.backCircleColor = backCircleColor;
        invalidate();
    }

    public void setMainCircleColor(int mainCircleColor) {
        this.mainCircleColor = mainCircleColor;
        invalidate();
    }

    public void setProgressPrimaryColor(int progressPrimaryColor) {
        this.progressPrimaryColor = progressPrimaryColor;
        invalidate();
    }

    public void setProgressSecondaryColor(int progressSecondaryColor) {
        this.progressSecondaryColor = progressSecondaryColor;
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        invalidate();
    }

    public void setLabelSize(float labelSize) {
        this.labelSize = labelSize;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - indicatorWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        float sweep = 360 - 2 * startOffset;
        // canvas angles start at three o'clock; the dial starts startOffset degrees past six o'clock
        float angle = 90 + startOffset + (max > 0 ? sweep * progress / max : 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backCircleColor);
        canvas.drawCircle(cx, cy, r * 0.85f, paint);
        paint.setColor(mainCircleColor);
        canvas.drawCircle(cx, cy, r * 0.7f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(indicatorWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(progressSecondaryColor);
        // The stub always draws progress as one continuous arc, whatever setIsContinuous was
        // given; in the Croller library a knob that is not continuous shows its progress as
        // separate dots instead.
        canvas.drawArc(oval, 90 + startOffset, sweep, false, paint);
        paint.setColor(progressPrimaryColor);
        canvas.drawArc(oval, 90 + startOffset, angle - 90 - startOffset, false, paint);
        double a = Math.toRadians(angle);
        paint.setColor(indicatorColor);
        canvas.drawLine(cx + (float) Math.cos(a) * r * 0.35f, cy + (float) Math.sin(a) * r * 0.35f,
                cx + (float) Math.cos(a) * r * 0.6f, cy + (float) Math.sin(a) * r * 0.6f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelSize, getResources().getDisplayMetrics()));
        canvas.drawText(label, cx, cy + r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // degrees clockwise from six o'clock
            double deg = (Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 270) % 360;
            float sweep = 360 - 2 * startOffset;
            int p = (int) Math.round(Math.max(0, Math.min(sweep, deg - startOffset)) * max / sweep);
            if (action == MotionEvent.ACTION_DOWN || isContinuous || Math.abs(p - progress) <= max / 2) {
                setProgress(p);
            }
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }
}
