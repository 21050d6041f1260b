// Stand-in for the Umeng social SDK's callback interfaces (com.umeng.socialize.controller.listener.SocializeListeners).
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {
	/** Sign-in: onStart, then one of onComplete (success when the bundle's "uid" is set), onError, onCancel. */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/** Platform data: onStart, then onComplete; status 200 = success. */
	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> data);
	}

	/** Sign-out: onStart, then onComplete. */
	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	/** Share: onStart, then onComplete; eCode 200 = success. */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
