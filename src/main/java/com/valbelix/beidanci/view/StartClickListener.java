package com.valbelix.beidanci.view;

import android.view.View;

/**
 * The start button of a word card: hides itself and shows the cover.
 */
class StartClickListener implements View.OnClickListener {
	final WordView view;

	StartClickListener(WordView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, and the card handles the change.
		view.showCover();
	}
}
