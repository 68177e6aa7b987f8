/*
 * Draws a preset colour block that can be marked: setSelect and setNoSelect flip the selected
 * state and redraw, and onDraw frames the block only while it is selected.
 */
package com.belnolia.cookaraclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One preset colour block. The layout gives the colour as the background; a selected block gets a
 * white and black frame.
 */
public class ColorSelectView extends TextView {
    private Paint mPaint = new Paint();

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public int getBgColor() {
        // Works only while the background is a plain ColorDrawable; any other background makes the
        // cast throw.
        return ((ColorDrawable) getBackground()).getColor();
    }

    public void setSelect() {
        setSelected(true);
        invalidate();
    }

    public void setNoSelect() {
        setSelected(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Strokes are centred on the rectangle: on a 100 px block the 8 px white band covers
            // 0..8 from each edge and the 2 px black line covers 8..10, just inside it.
            mPaint.setStrokeWidth(8);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(4, 4, getWidth() - 4, getHeight() - 4, mPaint);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(9, 9, getWidth() - 9, getHeight() - 9, mPaint);
        }
    }
}
