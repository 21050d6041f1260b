// Stand-in for the com.torlelin.sdk report upload request: keeps its address, payload and
// listeners; RequestManager sends it nowhere.
package com.torlelin.sdk;

import com.torlelin.sdk.volley.Response;

final class ReportRequest {
	private final String url;
	private final String payload;
	private final Response.Listener<?> listener;
	private final Response.ErrorListener errorListener;

	ReportRequest(String url, String payload, Response.Listener<?> listener, Response.ErrorListener errorListener) {
		this.url = url;
		this.payload = payload;
		this.listener = listener;
		this.errorListener = errorListener;
	}
}
