/*
 * Shows text briefly as a short toast through BelnoliaToast, for any caller that holds a Context.
 */
package com.belnolia.cookaraclient.info;

import android.content.Context;
import android.widget.Toast;

import com.belnolia.utils.BelnoliaToast;

public class ToastUtils {
    public static void showtoast(Context context, String text) {
        BelnoliaToast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
