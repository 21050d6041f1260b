/*
 * Applies a chosen word order: it stores the item's Integer value, redraws the list, shows the
 * matching label and logs the order number.
 */
package com.valbelix.beidanci;

import java.util.HashMap;

import com.valbelix.beidanci.util.AppUtils;

class PlanOrderSelectListener implements SelectAdapter.OnSelectListener {
	final ActivityWordPlan activity;
	final SelectAdapter adapter;

	PlanOrderSelectListener(ActivityWordPlan activity, SelectAdapter adapter){
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(SelectAdapter.SelectItem entry, int position) {
		activity.order = (Integer) entry.value;
		adapter.notifyDataSetChanged();
		// The value doubles as an index into orders, so it must lie within that array; e.g. value
		// 1 shows orders[1].
		activity.orderText.setText(activity.orders[activity.order]);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order", String.valueOf(activity.order));
		AppUtils.logEvent(activity, "order", map);
	}
}
