package com.belnolia.cookaraclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnolia.cookara.StatusBarUtils;

/**
 * An ImageView with a touch ripple, its image tinted by ChangeColor.
 */
public class RippleImageView extends ImageView {

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        StatusBarUtils.RippleView(this, context);
    }

    public void ChangeColor(int color) {
        setColorFilter(color);
    }
}
