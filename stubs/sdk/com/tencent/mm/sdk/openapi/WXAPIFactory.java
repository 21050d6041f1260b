// Stand-in for the WeChat SDK's handle factory (com.tencent.mm.sdk.openapi.WXAPIFactory). There is
// no WeChat app here: the handle accepts registerApp and sendReq and hands nothing on.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return true;
			}
		};
	}
}
