// Stand-in for the Umeng social SDK's service configuration (com.umeng.socialize.bean.SocializeConfig):
// keeps the SSO handlers set on it. One per service descriptor.
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
	/** SSO handlers by the request code of their sign-in; one per code, the last set wins. */
	private final Map<Integer, UMSsoHandler> ssoHandlers = new LinkedHashMap<Integer, UMSsoHandler>();

	/**
	 * Keeps nothing, unlike the Umeng SDK, where this sets the share board's platforms.
	 */
	public void setPlatforms(SHARE_MEDIA... media) {
	}

	public void supportQQPlatform(Activity activity, String targetUrl) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public void setSinaSsoHandler(UMSsoHandler handler) {
		setSsoHandler(handler);
	}

	/** The handler whose sign-in uses requestCode, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	/** The Sina handler, however it was set, or null. */
	public UMSsoHandler getSinaSsoHandler() {
		for (UMSsoHandler handler : ssoHandlers.values()) {
			if (handler instanceof SinaSsoHandler) {
				return handler;
			}
		}
		return null;
	}
}
