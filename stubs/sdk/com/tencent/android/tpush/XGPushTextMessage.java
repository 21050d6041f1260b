// Stand-in for the Tencent XG push SDK's pass-through message (com.tencent.android.tpush.XGPushTextMessage).
package com.tencent.android.tpush;

/**
 * Has no title or custom content, unlike the XG SDK's message.
 */
public class XGPushTextMessage {
	private final String content;

	XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
