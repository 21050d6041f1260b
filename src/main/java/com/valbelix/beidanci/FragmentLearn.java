/*
 * Dashboard for the current dictionary: it shows its name, the learned count, today's word count,
 * today's record count, the number of record days and the remembered-word count. The view tree is
 * inflated once and returned again on later onCreateView calls. onResume re-reads every figure
 * from the database and preferences each time the fragment resumes. The start button opens
 * ActivityReview.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.ActivityTransition;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.WordRepository;

public class FragmentLearn extends FragmentBase implements View.OnClickListener {
	private TextView todayCountView, unlockCountView, dayCountView, cikuView;
	private TextView milestoneView, wordRememberView;
	private View rootView;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity context captured here is used by every later refresh and by the click
		// handler.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.logDebug("==========onCreateView============");
		// Views and the click listener are bound only on the first call; later calls reuse the
		// same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_learn, null);
			rootView.findViewById(R.id.fragment_start).setOnClickListener(this);
			todayCountView = (TextView) rootView.findViewById(R.id.fragment_today);
			unlockCountView = (TextView) rootView.findViewById(R.id.fragment_unlock_count);
			cikuView = (TextView) rootView.findViewById(R.id.ciku);
			milestoneView = (TextView) rootView.findViewById(R.id.milestone);
			dayCountView = (TextView) rootView.findViewById(R.id.fragment_setting_count);
			wordRememberView = (TextView) rootView.findViewById(R.id.word_remember);
		}
		// A reused view may still be attached to the old container, and Android throws if a view
		// that already has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// "ciku_03" is the dictionary key used when none has been chosen.
		String dict = PrefUtils.getString(context, "ciku", "ciku_03");
		Ciku ciku = BeidanciDatabase.getInstance(getActivity()).getCiku(context, dict);
		if (ciku != null) {
			cikuView.setText(ciku.name);
		}
		updateUnlockCount();
		updateDayCount();
		refreshProgress(dict);
		// The remembered count is the number of ids whose remember value is 2.
		wordRememberView.setText(String.valueOf(new WordRepository(context).listIdsByRemember(2).size()));
	}
	
	private void updateUnlockCount() {
        String unlockCount = String.valueOf(BeidanciDatabase.getInstance(context).getTodayRecordCount());
		unlockCountView.setText(unlockCount);
	}
	
	private void updateDayCount() {
		int dayCount = BeidanciDatabase.getInstance(context).getRecordDays();
		dayCountView.setText(String.valueOf(dayCount));
	}
	
	private void refreshProgress(String dict) {
		int learnedWordsCount = BeidanciDatabase.getInstance(context).getLearnedCount(context, dict);
		String milestone = String.valueOf(learnedWordsCount);
		milestoneView.setText(milestone);
		int wordEveryday = PrefUtils.getInt(context, "word_everyday", 30);
		// A word_everyday of -1 shows the gap between two saved ids: today_id 130 and last_day_id
		// 100 show 30. Any other value, 30 by default, shows the size of the day list instead.
		if (wordEveryday == -1) {
			int todayId = PrefUtils.getInt(context, "today_id", 0);
			int lastDayId = PrefUtils.getInt(context, "last_day_id", 0);
			todayCountView.setText(String.valueOf(todayId - lastDayId));
		} else {
			String[] todayWords = AppStartup.getDayList(context);
			// When getDayList returns null, the previous text is left unchanged.
			if (todayWords != null) {
				todayCountView.setText(String.valueOf(todayWords.length));
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_start:
			Intent intent = new Intent(context, ActivityReview.class);
			context.startActivity(intent);
			// The slide transition is applied only above API level 4.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
				new ActivityTransition(getActivity(), R.anim.in_from_right, R.anim.out_to_left);
			}
			AppUtils.logEvent(context, "word_review");
			break;
		}
	}

}
