/*
 * Switches the words activity to tab 1, skipping the fragment swap when that tab is already shown.
 */
package com.valbelix.beidanci;

import android.view.View;

class WordsTabOneListener implements View.OnClickListener {
	final ActivityWords words;

	WordsTabOneListener(ActivityWords words){
		this.words = words;
	}

	@Override
	public void onClick(View v) {
		if (words.type != 1) {
			words.type = 1;
			words.showFragment(1);
		}
	}
}
