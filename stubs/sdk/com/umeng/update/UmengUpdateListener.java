// Stand-in for the Umeng update SDK's result callback (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * status: 0 = update available, 1 = no update, 3 = timeout. The stand-in answers only 1.
	 */
	void onUpdateReturned(int status, UpdateResponse info);
}
