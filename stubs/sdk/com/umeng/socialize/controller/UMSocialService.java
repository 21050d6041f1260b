// Stand-in for the Umeng social SDK's service (com.umeng.socialize.controller.UMSocialService). No
// platform server exists here: sign-in, sign-out, platform data and sharing are answered at once,
// on the caller's thread, from the local sign-in state kept by UMInfoAgent; nothing is sent.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	/** Status of a platform-data request for a platform not signed in. */
	private static final int STATUS_NOT_SIGNED_IN = 401;

	private SocializeConfig config = new SocializeConfig();
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setGlobalConfig(SocializeConfig config) {
		this.config = config;
	}

	/** Signs the platform's local account in: onStart, then onComplete with its "uid". */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		// Never calls onError or onCancel.
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", UMInfoAgent.signIn(context, platform));
		listener.onComplete(value, platform);
	}

	/**
	 * onStart, then onComplete(200, data with "uid" and "access_token") for a signed-in platform,
	 * or onComplete(401, null) for one not signed in.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String uid = UMInfoAgent.getUid(context, platform);
		if (uid == null) {
			listener.onComplete(STATUS_NOT_SIGNED_IN, null);
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", uid);
		data.put("access_token", "token_" + uid);
		listener.onComplete(200, data);
	}

	/** Signs the platform out: onStart, then onComplete(200, ...). */
	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		UMInfoAgent.signOut(context, platform);
		listener.onComplete(200, new SocializeEntity());
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
	}

	/**
	 * The media is dropped here, unlike the Umeng SDK, which attaches it to the next share.
	 */
	public void setShareMedia(UMediaObject media) {
	}

	/** Keeps the content set and answers onStart, then onComplete(platform, 200, ...); listener may be null. */
	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
