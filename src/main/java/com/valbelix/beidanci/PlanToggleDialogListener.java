/*
 * Dialog button listener: when the activity's first flag is set it saves the settings at once,
 * otherwise it runs the leave confirmation.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

class PlanToggleDialogListener implements DialogInterface.OnClickListener {
	final ActivityWordPlan activity;

	PlanToggleDialogListener(ActivityWordPlan activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.first)
			activity.saveSettings();
		else
			activity.confirmLeave();
	}
}
