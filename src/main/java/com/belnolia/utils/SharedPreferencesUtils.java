package com.belnolia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnolia.cookara.ColorUtils;

/**
 * User settings, in the file MainActivity reads: the day (1) or night (2) style is its "Style".
 */
public class SharedPreferencesUtils {
	
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public static int getParamDarkorNight(Context context, int defValue) {
		return get(context).getInt("Style", defValue);
	}
	
	public static void setParamDarkorNight(Context context, int style) {
		get(context).edit().putInt("Style", style).commit();
	}
	
	/**
	 * The stored user colour; while none is stored, defColor, or the theme colour when defColor has no alpha (0, 1).
	 */
	public static int getParamUserDefineColor(Context context, int defColor) {
		return get(context).getInt("UserDefineColor", defColor >>> 24 == 0 ? ColorUtils.GlobalColor : defColor);
	}
	
	public static void setParamUserDefineColor(Context context, int color) {
		get(context).edit().putInt("UserDefineColor", color).commit();
	}
	
	/**
	 * 1 when an empty search opens the YouTube search, else 0.
	 */
	public static int getParamYouTubeSearch(Context context) {
		return get(context).getInt("YouTubeSearch", 0);
	}
	
	public static void setParamYouTubeSearch(Context context, int flag) {
		get(context).edit().putInt("YouTubeSearch", flag).commit();
	}
	
	/**
	 * Index of the chosen preset colour block, -1 for none.
	 */
	public static int getParamUserImageSelectBlockColor(Context context) {
		return get(context).getInt("UserImageSelectBlockColor", -1);
	}
	
	public static void setParamUserImageSelectBlockColor(Context context, int index) {
		get(context).edit().putInt("UserImageSelectBlockColor", index).commit();
	}
}
