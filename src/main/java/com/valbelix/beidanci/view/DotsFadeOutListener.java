/*
 * Mirror of DotsFadeInListener: the visibility swap waits for the end of the fade.
 */
package com.valbelix.beidanci.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of DotSwitchView.fadeToText: the mode text replaces the dots.
 */
class DotsFadeOutListener implements Animation.AnimationListener {
	final DotSwitchView view;

	DotsFadeOutListener(DotSwitchView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the dots' space in the layout, so showing the text again moves nothing.
		view.dotContainer.setVisibility(View.INVISIBLE);
		view.modeText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
