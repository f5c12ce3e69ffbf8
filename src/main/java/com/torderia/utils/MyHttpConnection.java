/*
 * Does a blocking HTTP GET and returns the body as UTF-8 text, or null on a non-200 status or an
 * I/O error; an opened connection is disconnected in the finally block.
 */
package com.torderia.utils;

import com.torderia.moneyshake.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpConnection {

	// GET请求，返回UTF-8文本，失败时返回null
	// 设置了系统属性moneyshake.host（如127.0.0.1:9696）时，用它替换URL中的主机和端口
	public static String get(String url, BaseActivity activity) {
		String host = System.getProperty("moneyshake.host");
		if (host != null && host.length() > 0) {
			// Only the host and port after the scheme are swapped for the property value; the path
			// and query stay as they are.
			url = url.replaceFirst("^(\\w+://)[^/]+", "$1" + host);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A server that does not connect or answer within 10 s raises an IOException, so the
			// call returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
