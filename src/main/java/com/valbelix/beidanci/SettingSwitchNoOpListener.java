/*
 * Switch listener whose change callback does nothing, so toggling changes only the switch's own
 * state.
 */
package com.valbelix.beidanci;

import android.widget.CompoundButton;

class SettingSwitchNoOpListener implements CompoundButton.OnCheckedChangeListener {
	final FragmentSetting fragment;

	SettingSwitchNoOpListener(FragmentSetting fragment){
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
}
