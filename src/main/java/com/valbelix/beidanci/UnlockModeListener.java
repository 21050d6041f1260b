/*
 * Applies a choice from the unlock mode list: saves the item's integer value as unlock_mode, logs
 * it as an analytics event, and refreshes the settings summaries.
 */
package com.valbelix.beidanci;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;

import java.util.HashMap;

class UnlockModeListener implements SelectAdapter.OnSelectListener {
    final FragmentSetting setting;

    UnlockModeListener(FragmentSetting fragmentSetting) {
        this.setting = fragmentSetting;
    }

    @Override
    public void onItemSelected(SelectAdapter.SelectItem item, int position) {
        // Each item's value must be an Integer; any other type throws ClassCastException here.
        int unlockMode = (Integer) item.value;
        PrefUtils.putInt(setting.activityContext, "unlock_mode", unlockMode);

        HashMap<String, String> values = new HashMap<String, String>();
        values.put("count", String.valueOf(unlockMode));
        AppUtils.logEvent(setting.activityContext, "unlock_mode", values);

        setting.refreshSummaries();
    }
}
