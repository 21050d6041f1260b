/*
 * Set up together with a delete flag. At the end of the animation it decides whether the delete
 * background is shown with the hint.
 */
package com.valbelix.beidanci.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of TimeView.showHint: the hint stays shown in place of the time block.
 */
class ShowAnimationListener implements Animation.AnimationListener {
	final TimeView view;
	final boolean delete;

	ShowAnimationListener(TimeView view, boolean delete) {
		this.view = view;
		this.delete = delete;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.hintText.setVisibility(View.VISIBLE);
		view.timeLayout.setVisibility(View.INVISIBLE);
		// Only a delete hint brings up the delete background, and HideAnimationListener with the
		// same flag hides it again.
		if (delete) {
			view.deleteBackground.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
