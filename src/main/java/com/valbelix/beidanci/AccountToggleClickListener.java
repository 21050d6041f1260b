/*
 * Forwards a click on a platform's switch to the owning activity's OAuth toggle, with the platform
 * fixed when the listener is built.
 */
package com.valbelix.beidanci;

import android.view.View;

import com.valbelix.beidanci.view.SwitchButton;
import com.umeng.socialize.bean.SHARE_MEDIA;

class AccountToggleClickListener implements View.OnClickListener {
	final ActivityShareAccount.AccountAdapter owner;
	final SHARE_MEDIA media;

	AccountToggleClickListener(ActivityShareAccount.AccountAdapter owner, SHARE_MEDIA media){
		this.owner = owner;
		this.media = media;
	}

	@Override
	public void onClick(View v) {
		// The cast assumes this listener is attached only to SwitchButton views.
		SwitchButton btn = (SwitchButton) v;
		owner.activity.toggleOauth(btn, media);
	}
}
