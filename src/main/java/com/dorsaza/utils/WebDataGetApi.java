/*
 * Performs a blocking HTTP GET and returns the body decoded as UTF-8, throwing IOException for any
 * status other than 200.
 */
package com.dorsaza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络数据获取
 */
public class WebDataGetApi {

	private static final int TIME_OUT = 20000;

	/**
	 * HTTP GET，返回内容（UTF-8）
	 *
	 * @throws IOException 连接失败或服务端返回的不是200
	 */
	public static String getHttpUrlConnData(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// getResponseCode sends the request, so the timeouts have to be set before it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
			}
			InputStream in = conn.getInputStream();
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on both the success and failure paths.
			conn.disconnect();
		}
	}
}
