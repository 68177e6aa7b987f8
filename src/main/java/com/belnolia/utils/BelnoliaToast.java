/*
 * Builds toasts from a custom inflated layout tinted with the user's stored color, cancelling the
 * previously made toast before creating the next one.
 */
package com.belnolia.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.cookaraclient.R;

public class BelnoliaToast extends Toast
{
	private static Toast s_last;

	public BelnoliaToast(Context context)
	{
		super(context);
	}
	
	public static Toast makeText(Context context, String text, int duration)
	{
		// s_last is shared by all calls, so a new message replaces the old one instead of waiting
		// behind it.
		if(s_last != null)
		{
			s_last.cancel();
		} 
		
		Toast toast = new Toast(context);
		s_last = toast;
		
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = inflate.inflate(R.layout.multaktoast, null);
		// The layout background must be a GradientDrawable or this cast throws; alpha 100 of 255
		// makes it partly transparent.
		GradientDrawable drawable = (GradientDrawable)layout.getBackground();
		drawable.setAlpha(100);
		drawable.setColor(SharedPreferencesUtils.getParamUserDefineColor(context, 0));
		
		TextView tv = (TextView)layout.findViewById(R.id.text0);
		tv.setText(text);
		
		toast.setView(layout);
		toast.setDuration(duration);
		// The toast is not shown here; the caller must call show().
		return toast;
	}
}
