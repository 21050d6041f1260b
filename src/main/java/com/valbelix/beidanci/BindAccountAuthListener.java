/*
 * Tracks an OAuth bind started from an account switch, keeping the switch and the activity's
 * shared progress dialog in step with each auth stage. The switch is turned on at start and stays
 * on only when completion carries a non-empty uid; an error, a cancel or a missing uid turns it
 * back off.
 */
package com.valbelix.beidanci;

import android.os.Bundle;
import android.text.TextUtils;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.view.SwitchButton;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class BindAccountAuthListener implements SocializeListeners.UMAuthListener {
	final ActivityShareAccount account;
	final SwitchButton button;

	BindAccountAuthListener(ActivityShareAccount account, SwitchButton button){
		this.account = account;
		this.button = button;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
		// Checked at once so the switch shows the bind in progress; the later callbacks settle its
		// final state.
		button.setChecked(true);
		// The dialog is shared with unbinding, so its message is reset each time before it is
		// shown.
		if (account.progressDialog != null && !account.progressDialog.isShowing()) {
			account.progressDialog.setMessage(account.getString(R.string.share_account_connecting));
			account.progressDialog.show();
		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		if (account.progressDialog != null && account.progressDialog.isShowing()) {
			account.progressDialog.dismiss();
		}
		button.setChecked(false);
		AppUtils.showToast(account, R.string.share_oauth_failed);
	}

	@Override
	public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
		if (account.progressDialog != null && account.progressDialog.isShowing()) {
			account.progressDialog.dismiss();
		}
		// A null bundle or an empty uid counts as a failed bind, so the switch is unchecked and
		// the failure toast shown.
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid"))) {
			button.setChecked(true);
			AppUtils.showToast(account, R.string.share_oauth_success);
		} else {
			button.setChecked(false);
			AppUtils.showToast(account, R.string.share_oauth_failed);
		}
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		if (account.progressDialog != null && account.progressDialog.isShowing()) {
			account.progressDialog.dismiss();
		}
		button.setChecked(false);
	}
}
