/*
 * On click, opens the share screen through the app's activity helper, using the fragment's host
 * activity as context.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.view.View;

import com.valbelix.beidanci.util.AppUtils;

class RecordShareClickListener implements View.OnClickListener {
	final FragmentRecord fragment;

	RecordShareClickListener(FragmentRecord fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), ActivityShare.class);
		AppUtils.startActivity(fragment.getActivity(), intent);
	}
}
