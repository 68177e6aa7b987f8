/*
 * Tells whether the soft keyboard is up by measuring the visible window frame, and hides the
 * keyboard for an activity's window.
 */
package com.belnolia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {
	
	/**
	 * The keyboard counts as shown when it hides more than a third of the window.
	 */
	public static boolean isSoftInputShow(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		Rect rect = new Rect();
		decorView.getWindowVisibleDisplayFrame(rect);
		// With a 1920 px decor view and a visible frame that ends at 1000, the gap of 920 is more
		// than 640, so the keyboard counts as shown.
		return decorView.getHeight() - rect.bottom > decorView.getHeight() / 3;
	}
	
	public static void exitSoftKeyboard(Activity activity) {
		// peekDecorView gives null before the window has a view, and then there is no window token
		// to hide from.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
