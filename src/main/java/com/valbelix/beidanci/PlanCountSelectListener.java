/*
 * Applies a chosen daily count: it stores the value on the activity, redraws the list, updates the
 * count label and logs the choice.
 */
package com.valbelix.beidanci;

import java.util.HashMap;

import com.valbelix.beidanci.util.AppUtils;

class PlanCountSelectListener implements SelectAdapter.OnSelectListener {
	final ActivityWordPlan activity;
	final SelectAdapter adapter;

	PlanCountSelectListener(ActivityWordPlan activity, SelectAdapter adapter){
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(SelectAdapter.SelectItem entry, int position) {
		// The item's value must be an Integer; -1 is shown as the infinite label, any other number
		// as its digits.
		activity.everyday = (Integer) entry.value;
		adapter.notifyDataSetChanged();
		String daily;
		if (activity.everyday == -1){
			daily = activity.getString(R.string.setting_day_mode_infinite);
		} else {
			daily = String.valueOf(activity.everyday);
		}
		activity.countText.setText(daily);

		HashMap<String, String> map = new HashMap<String, String>();
		// For the logged name, any value of 0 or below maps to the infinite label, e.g. -1; a
		// positive count such as 20 logs as "20".
		map.put("name", activity.everyday > 0 ? String.valueOf(activity.everyday) : activity.getString(R.string.setting_day_mode_infinite));
		AppUtils.logEvent(activity, "daily_count", map);
	}
}
