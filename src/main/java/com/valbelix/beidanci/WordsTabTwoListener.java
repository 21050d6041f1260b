/*
 * Switches the words activity to tab 2, skipping the fragment swap when that tab is already shown.
 */
package com.valbelix.beidanci;

import android.view.View;

class WordsTabTwoListener implements View.OnClickListener {
	final ActivityWords words;

	WordsTabTwoListener(ActivityWords words){
		this.words = words;
	}

	@Override
	public void onClick(View v) {
		if (words.type != 2) {
			words.type = 2;
			words.showFragment(2);
		}
	}
}
