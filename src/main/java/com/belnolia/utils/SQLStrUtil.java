package com.belnolia.utils;

public class SQLStrUtil {
	
	/**
	 * Doubles each single quote, so typed text stays inside a quoted SQL string such as like('%..%').
	 */
	public static String stringChange(String str) {
		return str.replace("'", "''");
	}
}
