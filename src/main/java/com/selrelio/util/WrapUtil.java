package com.selrelio.util;

public class WrapUtil {
	
	// 把文本中字面的反斜杠加n转换为换行符\r\n
	public static String handlerSpace(String pre) {
		// Splits on every 'n'. A piece ending in a backslash lost a "\n", so the backslash is
		// swapped for CRLF. Other pieces, and the last one (no 'n' followed it), get their 'n' back.
		String[] arr = pre.split("n", -1);
		String after = "";
		for (int i = 0; i < arr.length; i++) {
			if (i < arr.length - 1 && arr[i].contains("\\") && arr[i].endsWith("\\")) {
				after = after
						+ arr[i].substring(0, arr[i].length() - 1) + "\r\n";
			} else {
				after = after + arr[i] + "n";
			}
		}
		// Drops the extra character added after the last piece, so "a\nb" (a literal backslash and
		// n) becomes "a", CRLF, "b".
		return after.substring(0, after.length() - 1);

	}
}
