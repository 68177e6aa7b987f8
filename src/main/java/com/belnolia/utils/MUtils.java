package com.belnolia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class MUtils {
	
	/**
	 * GETs the url, with params (may be null) added to its query. Returns the body, or null on any
	 * failure, an error status included.
	 */
	public static String sendHttpGet(String url, Map<String, String> params) {
		try {
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					url += (url.contains("?") ? "&" : "?") + URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			input.close();
			connection.disconnect();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
