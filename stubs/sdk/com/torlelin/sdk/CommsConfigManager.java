// Stand-in for the com.torlelin.sdk setting that names the report upload address. Nothing sets it
// here, so it stays null.
package com.torlelin.sdk;

final class CommsConfigManager {
	static String endpointUrl;
}
