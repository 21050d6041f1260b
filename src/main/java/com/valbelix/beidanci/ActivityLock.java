/*
 * Runs only the base activity setup and adds no layout or behaviour.
 */
package com.valbelix.beidanci;

import android.os.Bundle;

public class ActivityLock extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
