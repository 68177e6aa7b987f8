/*
 * Requests read and write storage access together, in one request, when write access is missing.
 */
package com.belnolia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class SqLiteUtils {
	
	/**
	 * Asks for storage access unless it is already granted.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 comes back to the activity's onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}
}
