/*
 * Saves the interpretation switch under the "show_interpretation" preference and logs an on or off
 * event, using the fragment's activity context for both calls.
 */
package com.valbelix.beidanci;

import android.widget.CompoundButton;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;

class InterpretationSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final FragmentSetting fragment;

	InterpretationSwitchListener(FragmentSetting fragment){
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PrefUtils.putBoolean(fragment.activityContext, "show_interpretation", isChecked);
		// Separate event names per state let on and off choices be counted apart.
		if (isChecked) {
			AppUtils.logEvent(fragment.activityContext, "setting_interpretation_on");
		} else {
			AppUtils.logEvent(fragment.activityContext, "setting_interpretation_off");
		}
	}
}
