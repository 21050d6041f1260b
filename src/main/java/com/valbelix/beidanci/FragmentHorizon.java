/*
 * Shows the chosen words as swipeable cards with an "n/total" indicator. The "type" argument picks
 * the id list: 1 and 2 come from the repository by remember value, and 3 comes from the review
 * planner's day list. In learning mode each selected page is saved to preferences as today's
 * position, so a new view opens on it. Reaching the last page resets that position to 0, marks the
 * day reviewed, shows a hint and asks the hosting ActivityWords for a finish button. onCreateView
 * must set type and wordIds before the adapter and the indicator read them.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Word;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.ReviewPlanner;
import com.valbelix.beidanci.util.WordRepository;
import com.valbelix.beidanci.view.WordView;

import java.util.List;

public class FragmentHorizon extends FragmentBase implements ViewPager.OnPageChangeListener {
	int type;
	ViewPager viewPager;
	TextView emptyView;
	List<Integer> wordIds;
	TextView wordIndexView;
	boolean learning = false;
	boolean finished = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_horizon, null);
		wordIndexView = (TextView) v.findViewById(R.id.word_index);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		emptyView = (TextView) v.findViewById(R.id.empty_view);

		Bundle args = getArguments();
		learning = args.getBoolean("learning", false);
		type = args.getInt("type", 1);
		wordIds = loadWordIds();
		PagerAdapter pagerAdapter = new WordPagerAdapter(getActivity(), wordIds);
		viewPager.setAdapter(pagerAdapter);
		// Only type 1 shows the empty notice; types 2 and 3 leave it invisible even when there are
		// no words.
		if (type == 1 && (wordIds == null || wordIds.size() == 0)) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}

		int len = wordIds.size();
		viewPager.setCurrentItem(0);
		if (learning) {
			int todayLearnedIndex = PrefUtils.getInt(getActivity(), "learning_today_index", 0);
			if (len == 0) {
				updateIndicator(0);
			} else if (todayLearnedIndex >= len - 1) {
				updateIndicator(1);
			} else {
				updateIndicator(todayLearnedIndex + 1);
				viewPager.setCurrentItem(todayLearnedIndex);
			}
		} else {
			if (len == 0) {
				updateIndicator(0);
			} else {
				updateIndicator(1);
			}
		}
		return v;
	}
	
	private List<Integer> loadWordIds() {
		List<Integer> wordIds = null;
		// Any type other than 1 to 3 leaves the list null.
		switch (type) {
		case 1:
			wordIds = new WordRepository(getActivity()).listIdsByRemember(1);
			break;
		case 2:
			wordIds = new WordRepository(getActivity()).listIdsByRemember(2);
			break;
		case 3:
			wordIds = new ReviewPlanner(getActivity()).loadDayIds();
			break;
		}
		return wordIds;
	}
	
	private void updateIndicator(int index) {
		// The position is 1-based over the total, so the third of ten words reads "3/10"; an empty
		// list is shown as "0/0".
		wordIndexView.setText(index + "/" + wordIds.size());
	}
	
	/**
	 * Each position maps to one of four WordView slots by position modulo 4, so position 5 uses
	 * views[1]. That slot is refilled with the word each time the page is instantiated.
	 */
	class WordPagerAdapter extends PagerAdapter {
		List<Integer> wordIds;
		// four pages are reused in rotation
		WordView[] views = new WordView[4];
		WordRepository dictionary;
		
		public WordPagerAdapter(Context context, List<Integer> wordIds) {
			this.wordIds = wordIds;
			dictionary = new WordRepository(context);
			for(int i = 0; i < 4; i++) {
				views[i] = new WordView(context);
			}
		}

		@Override
		public int getCount() {
			return wordIds.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The word is read from the repository on every instantiation, not once per list.
			Word word = dictionary.loadWord(wordIds.get(position));
			views[position % views.length].setData(word);
			((ViewPager) container).addView(views[position % views.length], 0);
			return views[position % views.length];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views[position % views.length]);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			// instantiateItem returns the page view itself, so identity comparison links a page to
			// its view.
			return container == object;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The pager position is 0-based, so one is added for display.
		updateIndicator(position + 1);
		if (learning) {
			PrefUtils.putInt(getActivity(), "learning_today_index", position);
			if (position >= wordIds.size() - 1) {
				PrefUtils.putInt(getActivity(), "learning_today_index", 0);
				// The finished flag limits the hint, the reviewed mark and the finish button to
				// once per fragment instance. is_task_finished is still written on every arrival
				// at the last page.
				if (!finished) {
					//今日任务结束
                    finished = true;
                    AppUtils.showToast(getActivity(), R.string.share_task_finished_hint);
        			BeidanciDatabase.getInstance(getActivity()).markTodayReviewed();
					((ActivityWords) getActivity()).addFinishButton();
				}
				PrefUtils.putBoolean(getActivity(), "is_task_finished", true);
			}
		}
	}
	
}
