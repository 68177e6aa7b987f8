/*
 * Keeps at most mLines centred text rows, stacked from the bottom; each added line pushes the
 * oldest one out at the top.
 */
package com.belnolia.cookaraclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the last lines added (lyrics), the newest at the bottom.
 */
public class VerticalScrolledListview extends LinearLayout {
    private int mLines;

    public VerticalScrolledListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Must run before lines are added: while mLines is 0, each added row is removed again at once.
     */
    public void initScrollView(int lines) {
        mLines = lines;
        removeAllViews();
    }

    public void addScrollView(String line) {
        TextView textView = new TextView(getContext());
        textView.setText(line);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        // With mLines 3, the fourth line drops the first, leaving rows two to four.
        if (getChildCount() > mLines) {
            removeViewAt(0);
        }
    }

    public void clearScrollView() {
        removeAllViews();
    }
}
