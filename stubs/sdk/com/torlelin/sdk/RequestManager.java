// Stand-in for the com.torlelin.sdk request queue: accepts a request and sends nothing, so neither
// of its listeners is called.
package com.torlelin.sdk;

final class RequestManager {
	private static final RequestManager instance = new RequestManager();

	static RequestManager getInstance() {
		return instance;
	}

	void addRequestWithDefaultTag(ReportRequest request) {
	}
}
