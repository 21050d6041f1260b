/*
 * Reports a post's outcome with a toast: only result code 200 shows the success text, any other
 * code the failure text, and start is ignored.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareResultListener implements SocializeListeners.SnsPostListener {
	final ActivityShare share;

	ShareResultListener(ActivityShare share){
		this.share = share;
	}

	@Override
	public void onStart() {}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		if (eCode == 200) {
			AppUtils.showToast(share, "分享成功");
		} else {
			AppUtils.showToast(share, "分享失败");
		}
	}
}
