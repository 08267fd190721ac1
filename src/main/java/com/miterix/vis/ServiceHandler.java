package com.miterix.vis;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceHandler {

	/**
	 * Making service call
	 * 
	 * @param url
	 *            - url to make request
	 * @param method
	 *            - http request method, 1 for GET
	 * @return the response body, or null when the request fails
	 */
	public String makeServiceCall(String url, int method) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any method other than 1 sends a POST, with no body.
			conn.setRequestMethod(method == 1 ? "GET" : "POST");
			// Non-200 answers are treated like a failed request.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream; with a non-empty buffer it never returns
			// 0.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("ServiceHandler", "Request failed: " + url, e);
			return null;
		}
	}
}
