/*
 * Steps a DotSwitchView through its dots, reposting itself every 50 ms and holding the last dot
 * for 600 ms. Once pendingState passes the last index it calls cancelSwitch and stops reposting.
 */
package com.valbelix.beidanci.view;

class DotSwitchRunnable implements Runnable {
	final DotSwitchView view;

	DotSwitchRunnable(DotSwitchView view) {
		this.view = view;
	}

	@Override
	public void run() {
		int interval = 50;
		if (view.pendingState < view.dotNum - 1) {
			view.updateDots(view.pendingState);
		} else if (view.pendingState < view.dotNum) {
			view.updateDots(view.pendingState);
			interval = 600;
		} else {
			view.cancelSwitch();
		}

		view.pendingState++;
		if (view.pendingState <= view.dotNum) {
			view.postDelayed(this, interval);
		}
	}
}
