/*
 * Dialog button listener that runs the supplied confirm callback, whichever button index it
 * receives.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

import com.valbelix.beidanci.net.ConfirmCallback;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ActivitySelectDb activity;
	final ConfirmCallback callback;

	ConfirmClickListener(ActivitySelectDb activity, ConfirmCallback callback){
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.onConfirm();
	}
}
