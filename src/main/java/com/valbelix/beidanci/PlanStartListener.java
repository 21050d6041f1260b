/*
 * Click listener that asks the plan activity to run its exit confirmation.
 */
package com.valbelix.beidanci;

import android.view.View;

class PlanStartListener implements View.OnClickListener {
	final ActivityWordPlan activity;

	PlanStartListener(ActivityWordPlan activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmExit();
	}
}
