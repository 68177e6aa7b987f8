/*
 * Applies one colour to a held list of RippleImageViews and, through its static helpers, to layout
 * backgrounds; setLinearLayout reads its colour from the settings instead of taking it as an
 * argument.
 */
package com.belnolia.cookaraclient.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnolia.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * Puts the user colour on a group of RippleImageViews and on layouts.
 */
public class RippleList {
    /**
     * Held by reference, so views added to the caller's list later are coloured too.
     */
    private List<RippleImageView> mList;
    private Context mContext;

    public RippleList(List<RippleImageView> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setColor(int color) {
        // Tints each image in turn; an empty list changes nothing.
        for (RippleImageView view : mList) {
            view.ChangeColor(color);
        }
    }

    public void setRelativeLayout(RelativeLayout layout, int color) {
        setRelativeLayoutColor(mContext, layout, color);
    }

    public static void setRelativeLayoutColor(Context context, RelativeLayout layout, int color) {
        layout.setBackgroundColor(color);
    }

    /**
     * The stored user colour, defColor while none is stored.
     */
    public static void setLinearLayout(Context context, LinearLayout layout, int defColor) {
        layout.setBackgroundColor(SharedPreferencesUtils.getParamUserDefineColor(context, defColor));
    }
}
