/*
 * Colours the status bar, a search box outline and an image with one colour, looked up again on
 * each call.
 */
package com.belnolia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.belnolia.cookara.ColorUtils;
import com.belnolia.cookara.StatusBarUtils;
import com.belnolia.cookaraclient.view.MySearchView;

/**
 * Puts the user colour, or the theme colour while none is stored, on shared pieces of the screens.
 */
public class PopupStyle {
	
	public static void setStatus(Activity activity) {
		// The status bar helper takes the colour as a hex string, so the colour is converted
		// first.
		StatusBarUtils.setWindowStatusBarColor(activity, ColorUtils.toHexEncoding(userColor(activity)));
	}
	
	public static void setSearchViewStrokeColor(MySearchView searchView, Context context) {
		GradientDrawable drawable = new GradientDrawable();
		// Rounded 40 px corners with a 3 px stroke in the user colour; this drawable replaces the
		// view's whole background.
		drawable.setCornerRadius(40);
		drawable.setStroke(3, userColor(context));
		searchView.setBackground(drawable);
	}
	
	public static void setImageLanguageColor(ImageView imageView, Context context) {
		imageView.setColorFilter(userColor(context));
	}
	
	private static int userColor(Context context) {
		return SharedPreferencesUtils.getParamUserDefineColor(context, ColorUtils.GlobalColor);
	}
}
