/*
 * Dialog button listener that saves the plan settings, whichever button was pressed.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

class PlanConfirmListener implements DialogInterface.OnClickListener {
	final ActivityWordPlan activity;

	PlanConfirmListener(ActivityWordPlan activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveSettings();
	}
}
