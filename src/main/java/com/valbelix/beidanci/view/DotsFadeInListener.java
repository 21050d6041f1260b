/*
 * Swaps visibility only once the fade has ended, so while it runs both views keep the visibility
 * they had before.
 */
package com.valbelix.beidanci.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of DotSwitchView.fadeToDots: the dots replace the mode text.
 */
class DotsFadeInListener implements Animation.AnimationListener {
	final DotSwitchView view;

	DotsFadeInListener(DotSwitchView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE rather than GONE keeps the mode text's space in the layout, so the swap does
		// not shift other views.
		view.dotContainer.setVisibility(View.VISIBLE);
		view.modeText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
