// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent): accepts the calls; there is no
// feedback server here, so nothing is fetched, shown or sent.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
