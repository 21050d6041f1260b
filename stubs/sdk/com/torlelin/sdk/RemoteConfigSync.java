// Stand-in for the com.torlelin.sdk remote settings that ServiceIntent copies into its extras.
// Nothing fetches them here, so every one stays null (not set).
package com.torlelin.sdk;

final class RemoteConfigSync {
	static String logLevel;
	static String apiKey;
	static String appId;
	static String flushIntervalSec;
	static String reportIntervalSec;
	static String sessionIntervalSec;
	static String pingIntervalSec;
	static String maxCacheAgeSec;
	static String maxEventsPerBatch;
	static String backoffSec;
	static String payloadLimit;
	static String configCacheSec;
	static String timeoutSec;
}
