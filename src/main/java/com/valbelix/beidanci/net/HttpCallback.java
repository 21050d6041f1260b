package com.valbelix.beidanci.net;

/**
 * Result of a ConfirmCallback request, all on the main thread: onStart, then onSuccess (HTTP 2xx,
 * body as text) or onError.
 */
public interface HttpCallback {
	void onStart();

	void onSuccess(String content);

	/**
	 * error.getCode() tells no network, I/O failure and HTTP status apart.
	 */
	void onError(HttpError error);
}
