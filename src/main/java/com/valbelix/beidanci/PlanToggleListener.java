/*
 * Same branch as the dialog listener but for a view click: save when first is set, else confirm
 * leaving.
 */
package com.valbelix.beidanci;

import android.view.View;

class PlanToggleListener implements View.OnClickListener {
	final ActivityWordPlan activity;

	PlanToggleListener(ActivityWordPlan activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.first)
			activity.saveSettings();
		else
			activity.confirmLeave();
	}
}
