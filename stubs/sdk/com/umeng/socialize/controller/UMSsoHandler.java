// Stand-in for the Umeng social SDK's single-sign-on handler (com.umeng.socialize.controller.UMSsoHandler).
package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * The stand-in signs in without starting any SSO activity, so no login is ever pending when
 * authorizeCallBack is called: it accepts the result and does nothing.
 */
public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	/** The activity request code of this handler's sign-in. */
	public final int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
