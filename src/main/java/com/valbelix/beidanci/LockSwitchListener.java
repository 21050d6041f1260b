/*
 * Saves the switch state under "app_on", sends the app's service an on or off action intent, and
 * logs an event for the new state.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.widget.CompoundButton;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;

class LockSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final ActivitySettingMore settings;

	LockSwitchListener(ActivitySettingMore settings){
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any exception from these steps is caught and dropped, so the preference written first
		// stays saved even if starting the service throws.
		try {
			PrefUtils.putBoolean(settings, "app_on", isChecked);
			settings.logger.logInfo("=======onCheckedChanged======");
			Intent i;
			if (isChecked) {
				i = new Intent("com.valbelix.beidanci.SWITCH_ON");
			} else {
				i = new Intent("com.valbelix.beidanci.SWITCH_OFF");
			}
			// setPackage limits the action intent to this app's own package.
			settings.startService(i.setPackage(settings.getPackageName()));
			if (isChecked) {
				AppUtils.logEvent(settings, "setting_suoping_on");
			} else {
				AppUtils.logEvent(settings, "setting_suoping_off");
			}
		} catch (Exception e){

		}
	}
}
