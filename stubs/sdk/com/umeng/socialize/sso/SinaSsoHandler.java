// Stand-in for the Umeng social SDK's Sina Weibo SSO handler (com.umeng.socialize.sso.SinaSsoHandler).
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
	/** ActivityMain routes this request code to the Sina handler. */
	public SinaSsoHandler() {
		super(64132);
	}
}
