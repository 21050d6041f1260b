// Stand-in for the Tencent XG push SDK's notification-shown result (com.tencent.android.tpush.XGPushShowedResult):
// opaque, read only through toString().
package com.tencent.android.tpush;

public class XGPushShowedResult {
	XGPushShowedResult() {
	}
}
