/*
 * Window-styling helpers: one recolours the activity's status bar from a hex string, the other
 * wraps a view's current background in a grey touch ripple.
 */
package com.belnolia.cookara;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    /**
     * color is "#RRGGBB".
     */
    public static void setWindowStatusBarColor(Activity activity, String color) {
        Window window = activity.getWindow();
        // setStatusBarColor has no visible effect while the translucent-status flag is set, and
        // the window paints the bar only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on, so both flags
        // change first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color.parseColor throws IllegalArgumentException on text it cannot read, so color must
        // be a form such as the "#D43B33" that ColorUtils.toHexEncoding produces.
        window.setStatusBarColor(Color.parseColor(color));
    }

    /**
     * Gives the view a touch ripple over its background, kept inside its bounds; once only.
     */
    public static void RippleView(View view, Context context) {
        if (!(view.getBackground() instanceof RippleDrawable)) {
            // The old background becomes the ripple's content and the white drawable is only its
            // mask, so the ripple shows wherever that mask is opaque.
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x40808080), view.getBackground(), new ColorDrawable(Color.WHITE)));
        }
    }
}
