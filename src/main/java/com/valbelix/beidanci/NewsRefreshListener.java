/*
 * Reloads the news when the web view is pulled down, by calling the fragment's fetch method; the
 * refreshed view itself is not read.
 */
package com.valbelix.beidanci;

import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class NewsRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
	final FragmentNews fragment;

	NewsRefreshListener(FragmentNews fragment){
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		fragment.fetchNews();
	}
}
