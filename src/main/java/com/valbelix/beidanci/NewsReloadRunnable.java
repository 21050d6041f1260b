/*
 * Runnable that calls the fragment's news fetch, so a reload can be posted as a task.
 */
package com.valbelix.beidanci;

class NewsReloadRunnable implements Runnable {
	final FragmentNews fragment;

	NewsReloadRunnable(FragmentNews fragment){
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.fetchNews();
	}
}
