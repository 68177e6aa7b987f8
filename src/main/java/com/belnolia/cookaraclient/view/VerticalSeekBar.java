/*
 * Draws a vertical bar whose filled lower part shows the progress, and turns touches into
 * progress. Each touch event sets the progress from the finger's height first and calls the
 * listener after, so the listener reads the new value through getProgress.
 */
package com.belnolia.cookaraclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnolia.cookara.ColorUtils;

/**
 * A vertical bar, progress 0..100 from the bottom. A drag sets the progress where the finger is
 * and reports its start, moves and end.
 */
public class VerticalSeekBar extends View {
    private int mProgress;
    private Paint mTrackPaint = new Paint();
    private Paint mProgressPaint = new Paint();
    /**
     * Called without null checks on every touch, so it must be set before the bar can be touched.
     */
    private OnTouchListener mOnTouchListener;

    public interface OnTouchListener {
        void startMove();

        void move();

        void endMove();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setColor(ColorUtils.GlobalColor);
    }

    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    public void setSeekBarProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Clamps, so a touch above or below the bar gives 100 or 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Height 200 and progress 25 give top 150: grey from 0 to 150 and the progress colour from
        // 150 to 200, both in the middle third of the width.
        float top = getHeight() * (100 - mProgress) / 100f;
        canvas.drawRect(getWidth() / 3f, 0, getWidth() * 2 / 3f, top, mTrackPaint);
        canvas.drawRect(getWidth() / 3f, top, getWidth() * 2 / 3f, getHeight(), mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at y 50 on a 200 px bar gives (200 - 50) * 100 / 200 = 75.
        setProgress((int) ((getHeight() - event.getY()) * 100 / getHeight()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOnTouchListener.startMove();
                break;
            case MotionEvent.ACTION_MOVE:
                mOnTouchListener.move();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnTouchListener.endMove();
                break;
        }
        // Consuming every event keeps the move and up events of the same gesture coming here.
        return true;
    }
}
