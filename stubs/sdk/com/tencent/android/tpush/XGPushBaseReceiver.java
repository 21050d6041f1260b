// Stand-in for the Tencent XG push SDK's receiver base (com.tencent.android.tpush.XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the push service's broadcasts into calls of the seven abstract methods.
 * <ul>
 * <li>Action {@code com.tencent.android.tpush.action.PUSH_MESSAGE}: a pass-through text message;
 * String extra {@code "content"} is its content → {@link #onTextMessage}.</li>
 * <li>Action {@code com.tencent.android.tpush.action.FEEDBACK}: a result; String extra
 * {@code "type"} tells which and String extra {@code "tag"} is the tag name for tag results; the
 * stand-in's results always succeed, with error code 0. Types: {@code "register"} →
 * {@link #onRegisterResult}, {@code "set_tag"} → {@link #onSetTagResult}. Other types are ignored.</li>
 * </ul>
 * The stand-in XGPushManager sends the "register" and "set_tag" results this way.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_TYPE = "type";
	static final String EXTRA_TAG = "tag";
	static final String TYPE_REGISTER = "register";
	static final String TYPE_SET_TAG = "set_tag";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
			return;
		}
		if (!ACTION_FEEDBACK.equals(action)) {
			return;
		}
		String type = intent.getStringExtra(EXTRA_TYPE);
		// Unlike the XG SDK, this stub never calls the unregister, delete-tag, or notification
		// shown and clicked callbacks.
		if (TYPE_REGISTER.equals(type)) {
			onRegisterResult(context, 0, new XGPushRegisterResult());
		} else if (TYPE_SET_TAG.equals(type)) {
			onSetTagResult(context, 0, intent.getStringExtra(EXTRA_TAG));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
