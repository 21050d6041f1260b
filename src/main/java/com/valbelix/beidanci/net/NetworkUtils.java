package com.valbelix.beidanci.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkUtils {

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// False both when no network is active and when there is no ConnectivityManager.
		return info != null && info.isConnected();
	}

	/** The type of the active network (ConnectivityManager.TYPE_WIFI for Wi-Fi), -1 when there is none. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? -1 : info.getType();
	}

	/**
	 * The one place that points requests at another server: when the system property
	 * beidanci.server is set (e.g. http://127.0.0.1:8421), it replaces the scheme, host and port
	 * of url, keeping path and query; unset, url is returned as given.
	 */
	public static String resolveUrl(String url) {
		String server = System.getProperty("beidanci.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		// A url without "://" comes back unchanged even when an override is set.
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		// Dropping the trailing slash keeps the result from holding "//" before the path.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * Opens a request to the resolved url: params go into the query string, or form-encoded into
	 * the body for POST.
	 */
	static HttpURLConnection openConnection(String url, String method, Bundle params, Map<String, String> headers) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				// A null value, and with Bundle.getString a non-String one, is sent empty, e.g.
				// "k=".
				String value = params.getString(key);
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
		}
		boolean post = "POST".equals(method);
		// The override is applied first; the query is added to the resolved url.
		String target = resolveUrl(url);
		if (!post && query.length() > 0) {
			// An existing query is extended, e.g. "/a?x=1" plus "y=2" gives "/a?x=1&y=2".
			target += (target.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setRequestMethod(method);
		// headers must not be null. They must be set before getOutputStream connects, because
		// request properties cannot change after that.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (post) {
			connection.setDoOutput(true);
			// Set after the caller's headers, so it replaces any Content-Type passed in.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		return connection;
	}

	/** The response body as UTF-8 text, the error body for a status of 400 or more; never null. */
	static String readBody(HttpURLConnection connection) throws IOException {
		// getErrorStream can be null when there is no error body; "" is returned then.
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		// Decoded as UTF-8 whatever charset the server names.
		return out.toString("UTF-8");
	}
}
