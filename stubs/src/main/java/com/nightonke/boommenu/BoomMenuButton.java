// Stand-in for BoomMenuButton of the boom menu library com.nightonke:boommenu (no registry serves it),
// written from HomeActivity's calls. The menu opens in a board laid over the activity's content view,
// so its buttons show although HomeActivity makes this view itself transparent.
package com.nightonke.boommenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {

    /**
     * How many buttons the layout asks for; the layout sets no piece place, so six.
     */
    public enum PiecePlaceEnum {
        DOT_6(6);

        private final int pieceNumber;

        PiecePlaceEnum(int pieceNumber) {
            this.pieceNumber = pieceNumber;
        }

        public int pieceNumber() {
            return pieceNumber;
        }
    }

    private final List<TextOutsideCircleButton.Builder> builders = new ArrayList<>();
    private boolean autoBoom;
    private boolean cancelable = true;
    private int buttonHorizontalMargin, buttonVerticalMargin;
    private Board board;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return PiecePlaceEnum.DOT_6;
    }

    public void addBuilder(TextOutsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    /**
     * With auto boom on, the menu opens by itself once this view is on screen.
     */
    public void setAutoBoom(boolean autoBoom) {
        this.autoBoom = autoBoom;
        if (autoBoom && isAttachedToWindow()) {
            post(this::boom);
        }
    }

    /**
     * Not cancelable: a tap outside the buttons leaves the menu open.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setButtonHorizontalMargin(int margin) {
        buttonHorizontalMargin = margin;
    }

    public void setButtonVerticalMargin(int margin) {
        buttonVerticalMargin = margin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoBoom) {
            post(this::boom);
        }
    }

    private void boom() {
        ViewGroup content = getRootView().findViewById(android.R.id.content);
        if (board != null || content == null) {
            return;
        }
        board = new Board(getContext());
        board.setBackgroundColor(0x99000000);
        board.setOnClickListener(v -> {
            if (cancelable) {
                reboom();
            }
        });
        for (int i = 0; i < builders.size(); i++) {
            board.addView(new TextOutsideCircleButton(getContext(), builders.get(i), i, this::reboom));
        }
        content.addView(board, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void reboom() {
        if (board != null) {
            ((ViewGroup) board.getParent()).removeView(board);
            board = null;
        }
    }

    /**
     * Lays the buttons out in rows of two, with the margins between them, scaled down to fit.
     */
    private class Board extends FrameLayout {

        Board(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int n = getChildCount();
            if (n == 0) {
                return;
            }
            int cols = Math.min(n, 2), rows = (n + cols - 1) / cols, cw = 0, ch = 0;
            for (int i = 0; i < n; i++) {
                cw = Math.max(cw, getChildAt(i).getMeasuredWidth());
                ch = Math.max(ch, getChildAt(i).getMeasuredHeight());
            }
            int gw = cols * cw + (cols - 1) * buttonHorizontalMargin;
            int gh = rows * ch + (rows - 1) * buttonVerticalMargin;
            float s = Math.min(1f, Math.min((float) (right - left) / gw, (float) (bottom - top) / gh));
            float x0 = (right - left - gw * s) / 2, y0 = (bottom - top - gh * s) / 2;
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                int x = (int) (x0 + i % cols * (cw + buttonHorizontalMargin) * s);
                int y = (int) (y0 + i / cols * (ch + buttonVerticalMargin) * s);
                child.setPivotX(0);
                child.setPivotY(0);
                child.setScaleX(s);
                child.setScaleY(s);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }
}
