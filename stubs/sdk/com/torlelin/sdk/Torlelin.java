// Stand-in for the entry point of the partial com.torlelin.sdk SDK: start accepts the call, returns
// at once and starts nothing.
package com.torlelin.sdk;

import android.content.Context;

public final class Torlelin {
	public static void start(Context context) {
	}
}
