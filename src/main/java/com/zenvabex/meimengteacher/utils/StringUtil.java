/*
 * Creates one shared instance on the first getInstance call; isEmpty treats null and zero length
 * alike, so a string of spaces counts as non-empty.
 */
package com.zenvabex.meimengteacher.utils;

public class StringUtil {
	private static StringUtil instance;

	public static StringUtil getInstance() {
		if (instance == null) {
			instance = new StringUtil();
		}
		return instance;
	}

	// null 和 "" 都算空
	public boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
