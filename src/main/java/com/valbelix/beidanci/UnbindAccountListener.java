/*
 * Tracks removing an account's authorization: at start the shared progress dialog gets the
 * cancel-auth message and is shown, and on completion it is dismissed.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.view.SwitchButton;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class UnbindAccountListener implements SocializeListeners.SocializeClientListener {
	final ActivityShareAccount account;
	final SwitchButton button;

	UnbindAccountListener(ActivityShareAccount account, SwitchButton button){
		this.account = account;
		this.button = button;
	}

	@Override
	public void onStart() {
		if (account.progressDialog != null && !account.progressDialog.isShowing()) {
			account.progressDialog.setMessage(account.getString(R.string.share_account_cancel_auth));
			account.progressDialog.show();
		}
	}

	@Override
	public void onComplete(int status, SocializeEntity entity) {
		if (account.progressDialog != null && account.progressDialog.isShowing()) {
			account.progressDialog.dismiss();
		}
		// status is not read, so every completion turns the switch off and shows the cancel toast.
		button.setChecked(false);
		AppUtils.showToast(account, R.string.share_oauth_cancel);
	}
}
