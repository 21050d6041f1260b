/*
 * Sends one HTTP request on the calling thread and returns its status and body together. Headers
 * set with setHeader are defaults that request merges with the per-call Bundle headers.
 */
package com.valbelix.beidanci.net;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A synchronous request on the calling (worker) thread.
 */
public class DownloadTask {
	private final Map<String, String> headers = new HashMap<String, String>();

	public DownloadTask(Context context) {
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Status and body of any answer; throws on I/O failure. */
	public HttpResponse request(String url, String method, Bundle params, Bundle headers) throws IOException {
		// A copy, so per-call headers override a default of the same name without changing the
		// stored defaults.
		Map<String, String> all = new HashMap<String, String>(this.headers);
		if (headers != null) {
			for (String name : headers.keySet()) {
				all.put(name, headers.getString(name));
			}
		}
		HttpURLConnection connection = NetworkUtils.openConnection(url, method, params, all);
		try {
			int status = connection.getResponseCode();
			// A non-2xx status is not thrown: a 404 comes back as status 404 with the error body.
			return new HttpResponse(status, NetworkUtils.readBody(connection));
		} finally {
			connection.disconnect();
		}
	}
}
