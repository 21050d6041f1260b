/*
 * Dialog click handler bound to one word list: whichever button it is attached to, a click hands
 * that list to the selecting activity's audio download, ignoring the button index.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

import com.valbelix.beidanci.entity.Ciku;

class CikuClickListener implements DialogInterface.OnClickListener {

	final ActivitySelectDb activity;
	final Ciku ciku;
	
	CikuClickListener(ActivitySelectDb activity, Ciku ciku) {
		this.activity = activity;
		this.ciku = ciku;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloadAudio(ciku);
	}
}
