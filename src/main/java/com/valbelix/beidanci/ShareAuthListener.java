/*
 * Handles authorization before a share: the shared progress dialog is shown at start and dismissed
 * at every end state. A completed authorization with a non-empty uid goes on to the share method
 * for its platform; an error or a missing uid shows the hard-coded failure toast, and cancel only
 * closes the dialog.
 */
package com.valbelix.beidanci;

import android.os.Bundle;
import android.text.TextUtils;

import com.valbelix.beidanci.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class ShareAuthListener implements SocializeListeners.UMAuthListener {
	final ActivityShare share;

	ShareAuthListener(ActivityShare share){
		this.share = share;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
		if (share.progressDialog != null && !share.progressDialog.isShowing()) {
			share.progressDialog.show();
		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		share.logger.logInfo("onError");
		if (share.progressDialog != null && share.progressDialog.isShowing()) {
			share.progressDialog.dismiss();
		}
		AppUtils.showToast(share, "授权失败");
	}

	@Override
	public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
		if (share.progressDialog != null && share.progressDialog.isShowing()) {
			share.progressDialog.dismiss();
		}
		share.logger.logInfo("onComplete");
		// A null bundle or an empty uid is treated as a failed authorization.
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid"))) {
			// Only these three platforms go on to a share; any other platform completes with no
			// further action.
			if (SHARE_MEDIA.SINA.equals(platform)) {
				share.shareToSina();
			} else if (SHARE_MEDIA.RENREN.equals(platform)) {
				share.shareToRenren();
			} else if (SHARE_MEDIA.QZONE.equals(platform)) {
				share.shareToQZone();
			}
		} else {
			AppUtils.showToast(share, "授权失败");
		}
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		share.logger.logInfo("onCancel");
		if (share.progressDialog != null && share.progressDialog.isShowing()) {
			share.progressDialog.dismiss();
		}
	}
}
