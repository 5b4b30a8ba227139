/*
 * Performs a blocking HTTP GET with 6-second connect and read timeouts and returns the body
 * decoded as UTF-8, or null on a non-200 status or on any exception.
 */
package com.zenvabex.meimengteacher.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求，在子线程中调用
 */
public class HttpHelper2 {
	private static final int TIME_OUT = 6000;

	// 返回服务器回复的内容，失败返回null
	public String connectGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(HttpUntils.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Releases the connection on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
