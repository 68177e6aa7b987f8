package com.belnolia.cookara;

public class ColorUtils {
    /**
     * Theme colour of the app bars.
     */
    public static int GlobalColor = 0xffd43b33;

    /**
     * By day the colour itself, by night each channel at half.
     */
    public static void SetThemeColor(int color, boolean day) {
        GlobalColor = day ? color : 0xff000000 | ((color >> 1) & 0x7f7f7f);
    }

    /**
     * "#RRGGBB", alpha left out.
     */
    public static String toHexEncoding(int color) {
        return String.format("#%06X", color & 0xffffff);
    }
}
