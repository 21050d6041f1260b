/*
 * Click listener that calls the words activity's openShare, whatever view was clicked.
 */
package com.valbelix.beidanci;

import android.view.View;

class WordsRefreshListener implements View.OnClickListener {
	final ActivityWords words;

	WordsRefreshListener(ActivityWords words){
		this.words = words;
	}

	@Override
	public void onClick(View v) {
		words.openShare();
	}
}
