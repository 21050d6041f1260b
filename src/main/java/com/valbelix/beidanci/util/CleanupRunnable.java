/*
 * Wraps a DataManager so that running this calls that manager's clearCache.
 */
package com.valbelix.beidanci.util;

class CleanupRunnable implements Runnable {
	final DataManager owner;

	CleanupRunnable(DataManager manager) {
		this.owner = manager;
	}

	@Override
	public void run() {
		owner.clearCache();
	}
}
