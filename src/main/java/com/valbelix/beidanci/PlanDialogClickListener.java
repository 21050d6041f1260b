/*
 * Dialog button listener that closes the plan activity through the app's finish helper, whichever
 * button was pressed.
 */
package com.valbelix.beidanci;

import android.content.DialogInterface;

import com.valbelix.beidanci.util.AppUtils;

class PlanDialogClickListener implements DialogInterface.OnClickListener {
	final ActivityWordPlan activity;

	PlanDialogClickListener(ActivityWordPlan activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.finishActivity(activity);
	}
}
