// Stand-in for the com.torlelin.sdk request callbacks (com.torlelin.sdk.volley.Response).
package com.torlelin.sdk.volley;

public class Response {
	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
