/*
 * Supplies a ViewPager's fragments and tab titles from a list of PageInfo entries. Each entry
 * names a fragment class, an argument bundle and a title. The list is kept by reference, so the
 * count and titles follow its current contents.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPageAdapter extends FragmentPagerAdapter {
	private final List<PageInfo> pages;
    private Context context;
	
	public FragmentPageAdapter(FragmentActivity activity, List<PageInfo> pages) {
		super(activity.getSupportFragmentManager());
		this.pages = pages;
		this.context = activity;
	}

	@Override
	public Fragment getItem(int position) {
		PageInfo info = pages.get(position);
		// Fragment.instantiate requires a public no-argument constructor and sets the bundle as
		// the fragment's arguments. This is where FragmentHorizon and FragmentNoteList read their
		// "type" from.
		return Fragment.instantiate(context, info.pageClass.getName(), info.arguments);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
	
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}
	
	/**
	 * Immutable description of one page, read only by the adapter.
	 */
	public static class PageInfo {
		private final Class<?> pageClass;
        private final Bundle arguments;
        private final String title;
        
        public PageInfo(Class<?> pageClass, Bundle arguments, String title) {
        	this.pageClass = pageClass;
        	this.arguments = arguments;
        	this.title = title;
        }
	}
	
}
