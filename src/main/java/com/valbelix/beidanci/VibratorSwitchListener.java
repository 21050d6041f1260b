/*
 * Saves the vibrator switch under the "vibrator" preference and logs an event whose name field is
 * the new state as text, "true" or "false".
 */
package com.valbelix.beidanci;

import android.widget.CompoundButton;

import java.util.HashMap;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;

class VibratorSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final FragmentSetting fragment;

	VibratorSwitchListener(FragmentSetting fragment){
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PrefUtils.putBoolean(fragment.activityContext, "vibrator", isChecked);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", String.valueOf(isChecked));
		AppUtils.logEvent(fragment.activityContext, "vibrator", map);
	}
}
