/*
 * Builds a GET URL by appending name=value pairs with UTF-8 URL encoding. The separator is ? when
 * the URL has none, nothing right after a trailing ?, and & otherwise.
 */
package com.zenvabex.meimengteacher.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接GET请求地址，参数值按UTF-8编码
 */
public class URLWrapper {
	private StringBuilder url;

	public URLWrapper(String url) {
		this.url = new StringBuilder(url);
	}

	public void addParameter(String name, String value) {
		if (url.indexOf("?") < 0) {
			url.append('?');
		} else if (url.charAt(url.length() - 1) != '?') {
			url.append('&');
		}
		// Only the value is encoded, and a null value becomes empty, e.g. addParameter("a", null)
		// appends a=.
		url.append(name).append('=').append(encode(value));
	}

	public String getRequestURL() {
		return url.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
