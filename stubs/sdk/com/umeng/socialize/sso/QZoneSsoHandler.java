// Stand-in for the Umeng social SDK's QZone SSO handler (com.umeng.socialize.sso.QZoneSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {
	/** The activity is not kept: the stand-in starts no sign-in activity. */
	public QZoneSsoHandler(Activity activity) {
		super(64133);
	}
}
