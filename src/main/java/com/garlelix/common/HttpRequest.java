/*
 * Blocking HTTP helpers for worker threads: a GET that folds every failure into an empty string,
 * and UTF-8 query encoding.
 */
package com.garlelix.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpRequest {

	// The body of a GET, or "" when the request fails.
	public String httpGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// A bad status and a failed connection both yield the empty string, so callers can't
			// tell them apart.
			if (conn.getResponseCode() != 200) {
				return "";
			}
			InputStream in = conn.getInputStream();
			return new String(DownImage.readStream(in), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// A query value, URL-encoded.
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Java guarantees UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
