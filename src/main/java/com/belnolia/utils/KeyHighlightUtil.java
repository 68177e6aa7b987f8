/*
 * Colors the first case-insensitive occurrence of a key red within a string, returning null when
 * the key is absent or the span cannot be set.
 */
package com.belnolia.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

public class KeyHighlightUtil {
	private static final String TAG = "KeyHighlightUtil";
	
	public static SpannableString setKeyHighUtil(String string,String key){
		String stringTmp = string.toUpperCase();
		String keyTmp = key.toUpperCase();
		SpannableString result = null;
		// Both strings are upper-cased, so "Hello" and key "ell" give start 1.
		int start = stringTmp.indexOf(keyTmp);
		Log.i(TAG, "set high light1 "+key+" in "+string+" - "+start);
		if (start >= 0) {
			// Start comes from the upper-cased copy and length from the original key; these line
			// up with the original text when upper-casing keeps lengths.
			int len = key.length();
			try {
				result = new SpannableString(string);
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
				result.setSpan(span, start, start + len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
}
