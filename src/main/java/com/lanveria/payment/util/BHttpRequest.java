/*
 * Builds a query string or form body from a parameter map. request opens one HttpURLConnection
 * with 10-second timeouts, posts the body when there is one, and reads the whole reply as UTF-8.
 * The callers shown run it on worker threads.
 */
package com.lanveria.payment.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP requests with URL-encoded parameters. The answer is a map: "code" the HTTP
 * status (-1 when no answer came) and "result" the body ("" when none).
 */
public class BHttpRequest {

	public static HashMap<String, Object> requestNewGet(Context ctx, String url, HashMap<String, Object> params) {
		// Example: url "h/config" with params {a=1} gives "h/config?a=1"; a url that already has
		// "?" gets "&a=1".
		return request(url + (url.indexOf('?') < 0 ? "?" : "&") + encode(params), null);
	}

	public static HashMap<String, Object> requestPost(Context ctx, String url, HashMap<String, Object> params) {
		return request(url, encode(params));
	}

	private static String encode(HashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as the text "null" because of the string concatenation.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode("" + entry.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static HashMap<String, Object> request(String url, String body) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Defaults go in before connecting, so an IOException leaves code -1 and result "", unless
		// the status was already read, which keeps that code.
		map.put("code", -1);
		map.put("result", "");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			map.put("code", code);
			// Status 400 and up reads the error stream, which can be null; result then stays "".
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				map.put("result", bytes.toString("UTF-8"));
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
}
