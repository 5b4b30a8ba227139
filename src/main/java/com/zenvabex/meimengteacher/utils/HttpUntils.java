/*
 * Reads an InputStream to its end in 4 KB chunks into a byte array and closes the stream even when
 * a read throws; HttpHelper2 uses it for response bodies.
 */
package com.zenvabex.meimengteacher.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUntils {

	// 读完整个流并关闭它
	public static byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024 * 4];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			inputStream.close();
		}
		return out.toByteArray();
	}
}
