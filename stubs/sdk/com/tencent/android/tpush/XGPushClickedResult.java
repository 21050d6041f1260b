// Stand-in for the Tencent XG push SDK's notification-clicked result (com.tencent.android.tpush.XGPushClickedResult):
// opaque, read only through toString().
package com.tencent.android.tpush;

public class XGPushClickedResult {
	XGPushClickedResult() {
	}
}
