/*
 * Base fragment that logs its main lifecycle callbacks at debug level through a Logger built for
 * the runtime subclass. onResume logs before calling super, while the other callbacks log after
 * it.
 */
package com.valbelix.beidanci;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Logger;

public class FragmentBase extends Fragment {
	/**
	 * getClass() returns the concrete subclass, so each fragment's log entries carry its own
	 * class.
	 */
	protected Logger log = new Logger(getClass());
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.logDebug("==========onActivityCreated============");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.logDebug("==========onCreate============");
	}
	
	@Override
	public void onResume() {
		log.logDebug("==========onResume============");
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		log.logDebug("==========onDestroy============");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		log.logDebug("==========onDestroyView============");
	}
}
