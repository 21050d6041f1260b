/*
 * The delete flag is fixed when the listener is built. At the end of the animation it decides
 * whether the delete background is hidden along with the hint.
 */
package com.valbelix.beidanci.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of TimeView.hideHint: the time block is back and the hint hidden.
 */
class HideAnimationListener implements Animation.AnimationListener {
	final TimeView view;
	final boolean delete;

	HideAnimationListener(TimeView view, boolean delete) {
		this.view = view;
		this.delete = delete;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.timeLayout.setVisibility(View.VISIBLE);
		view.hintText.setVisibility(View.INVISIBLE);
		// Without delete, the delete background keeps whatever visibility it had before the
		// animation.
		if (delete) {
			view.deleteBackground.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
