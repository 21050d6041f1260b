// Stand-in for the Tencent XG push SDK's configuration (com.tencent.android.tpush.XGPushConfig):
// accepts the call and keeps nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}
