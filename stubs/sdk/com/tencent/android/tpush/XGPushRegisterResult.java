// Stand-in for the Tencent XG push SDK's registration result (com.tencent.android.tpush.XGPushRegisterResult):
// opaque, read only through toString().
package com.tencent.android.tpush;

/**
 * Has no getToken, unlike the XG SDK's result.
 */
public class XGPushRegisterResult {
	XGPushRegisterResult() {
	}
}
