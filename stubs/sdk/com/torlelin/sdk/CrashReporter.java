// Stand-in for the com.torlelin.sdk crash reporter: accepts the exception and sends nothing.
package com.torlelin.sdk;

final class CrashReporter {
	static void reportException(Throwable e) {
	}
}
