package com.belnolia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsFiles {
	
	/**
	 * Copies the asset called name into folder, unless folder already holds a file of that name.
	 */
	public static void copyAssetsToDatabases(Context context, String folder, String name) throws IOException {
		File file = new File(folder, name);
		if (file.exists()) {
			return;
		}
		new File(folder).mkdirs();
		InputStream input = context.getAssets().open(name);
		OutputStream output = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.close();
		input.close();
	}
}
