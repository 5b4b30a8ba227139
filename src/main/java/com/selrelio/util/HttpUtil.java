/*
 * Sends a form POST over HttpURLConnection and returns the reply body decoded as UTF-8, or null on
 * a non-200 status or any exception. Before connecting, encodeUrl percent-encodes characters that
 * may not appear in a URL, so addresses with raw spaces or Chinese text still open.
 */
package com.selrelio.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zenvabex.meimengteacher.utils.HttpUntils;

/**
 * POST请求，在子线程中调用
 */
public class HttpUtil {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 6000;
	private static HttpUtil instance;

	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * params 为表单格式的请求体（a=1&b=2），可为null。返回服务器回复的内容，失败返回null
	 */
	public String sendPostRequest(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			// With null params, an empty body is still sent.
			if (params != null) {
				os.write(params.getBytes("UTF-8"));
			}
			os.close();
			// Any status other than 200, redirects included, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(HttpUntils.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}

	/**
	 * 有的地址里的参数没有编码（中文、空格、#）：把URL中不能出现的字符按UTF-8编码，已编码的%XX保持不变
	 */
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// An existing escape such as "%41" is copied unchanged. A lone '%' or "%zz" falls
			// through to the last branch and becomes "%25".
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append(c);
			} else if (c < 128 && c > ' ' && c != '%' && "\"#<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// A surrogate pair is encoded as one character, giving four UTF-8 bytes. For
				// example, a space becomes "%20" and "中" becomes "%E4%B8%AD".
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// Masking after the shift handles negative bytes: (byte) 0xE4 shifted right by
					// 4 gives -2, and & 0xf turns that into E.
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
				// Skips the second char of a surrogate pair, which has already been encoded.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
