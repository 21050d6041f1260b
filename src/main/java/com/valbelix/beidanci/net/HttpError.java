package com.valbelix.beidanci.net;

/**
 * A failed request. Codes: 1001 no network, 1002 I/O failure, 1007 already followed (Weibo
 * error_code 20506), otherwise the HTTP status.
 */
public class HttpError extends Exception {
	private final int code;

	public HttpError(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * One of the codes in the class comment, or an HTTP status.
	 */
	public int getCode() {
		return code;
	}
}
