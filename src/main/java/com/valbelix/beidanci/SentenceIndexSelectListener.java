/*
 * Saves the chosen sentence option, redraws the list, logs the option's name and has the fragment
 * refresh its summaries.
 */
package com.valbelix.beidanci;

import java.util.HashMap;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;

class SentenceIndexSelectListener implements SelectAdapter.OnSelectListener {
	final FragmentSetting fragment;
	final SelectAdapter adapter;

	SentenceIndexSelectListener(FragmentSetting fragment, SelectAdapter adapter){
		this.fragment = fragment;
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(SelectAdapter.SelectItem entry, int position) {
		// The row position is stored, not the item's value, so it matches only while the item
		// order stays the same; e.g. the third row stores 2.
		PrefUtils.putInt(fragment.activityContext, "show_sent_index", position);
		adapter.notifyDataSetChanged();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", entry.name);
		AppUtils.logEvent(fragment.activityContext, "show_sentence", map);
		fragment.refreshSummaries();
	}
}
