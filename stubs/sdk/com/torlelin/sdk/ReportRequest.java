// Stand-in for the com.torlelin.sdk report upload request: RequestManager sends it nowhere, so its
// address, payload and listeners are not kept.
package com.torlelin.sdk;

import com.torlelin.sdk.volley.Response;

final class ReportRequest {
	ReportRequest(String url, String payload, Response.Listener<?> listener, Response.ErrorListener errorListener) {
	}
}
