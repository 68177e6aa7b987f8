// Stand-in for TextOutsideCircleButton of the boom menu library com.nightonke:boommenu (no registry
// serves it), written from HomeActivity's calls: a coloured circle with its image, the text below.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextOutsideCircleButton extends LinearLayout {

    /**
     * A tap tells the builder's listener the index, then runs onBoomed (the menu closes).
     */
    public TextOutsideCircleButton(Context context, Builder builder, int index, Runnable onBoomed) {
        super(context);
        setOrientation(VERTICAL);
        int d = builder.buttonRadius * 2;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(builder.normalColor);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackground(circle);
        ImageView image = new ImageView(context);
        image.setImageResource(builder.normalImageRes);
        image.setPadding(builder.imagePadding.left, builder.imagePadding.top, builder.imagePadding.right, builder.imagePadding.bottom);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(builder.imageRect.width(), builder.imageRect.height());
        imageParams.leftMargin = builder.imageRect.left;
        imageParams.topMargin = builder.imageRect.top;
        frame.addView(image, imageParams);
        addView(frame, new LayoutParams(d, d));
        TextView text = new TextView(context);
        text.setText(builder.normalText);
        text.setTextSize(builder.textSize);
        text.setMaxLines(builder.maxLines);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams textParams = new LayoutParams(d, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = builder.textTopMargin;
        addView(text, textParams);
        // A tap reports the index and then takes the buttons off screen at once, with no
        // animation, while the boom menu library animates its buttons back into the menu button.
        setOnClickListener(v -> {
            if (builder.listener != null) {
                builder.listener.onBoomButtonClick(index);
            }
            onBoomed.run();
        });
    }

    public static class Builder {
        OnBMClickListener listener;
        int normalImageRes;
        String normalText = "";
        int textSize = 10;
        int textTopMargin;
        Rect imageRect = new Rect(20, 20, 60, 60);
        Rect imagePadding = new Rect();
        int buttonRadius = 40;
        int normalColor = Color.GRAY;
        int maxLines = 1;

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textTopMargin(int textTopMargin) {
            this.textTopMargin = textTopMargin;
            return this;
        }

        public Builder imageRect(Rect imageRect) {
            this.imageRect = imageRect;
            return this;
        }

        public Builder imagePadding(Rect imagePadding) {
            this.imagePadding = imagePadding;
            return this;
        }

        public Builder buttonRadius(int buttonRadius) {
            this.buttonRadius = buttonRadius;
            return this;
        }

        public Builder normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Builder maxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }
    }
}
