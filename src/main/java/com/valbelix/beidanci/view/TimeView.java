/*
 * Inflates the time_view layout into itself, fills in a clock and a date, then swaps between the
 * time block and a hint line with 200 ms alpha fades. showHint and hideHint mirror each other, and
 * each clears running animations first, so a new call replaces an unfinished one. Each also hands
 * the time block's animation to a listener built with this view and the delete flag.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.util.TimeUtils;

public class TimeView extends LinearLayout {
	View rootView;
	View timeLayout;
	TextView timeText;
	TextView dateText;
	TextView hintText;
	View deleteBackground;
	
	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.time_view, this);
		timeText = (TextView) rootView.findViewById(R.id.screen_time);
		dateText = (TextView) rootView.findViewById(R.id.screen_date);
		timeLayout = rootView.findViewById(R.id.linearTime);
		hintText = (TextView) rootView.findViewById(R.id.textHint);
		deleteBackground = rootView.findViewById(R.id.delete_bg);
		updateTime();
	}
	
	/**
	 * Reads the clock once so the time and date agree. Parsing the MM-dd parts as integers drops
	 * leading zeros, so 03-07 is shown as 3月7日 followed by the weekday. Within this class only
	 * init calls it.
	 */
	public void updateTime() {
		long time = TimeUtils.now();
		timeText.setText(TimeUtils.format("HH:mm", time));
		String[] date = TimeUtils.format("MM-dd", time).split("-");
		int month = Integer.valueOf(date[0]);
		int day = Integer.valueOf(date[1]);
		dateText.setText(month + "月" + day + "日" + " " + TimeUtils.formatWeekday(getContext(), time));
	}
	
	/**
	 * Shows the hint: the time block fades in from 0 to 1, and the hint, and the delete
	 * background if asked, fade out from 1 to 0 over 200 ms.
	 */
	public void showHint(String hint, boolean delete) {
		timeLayout.clearAnimation();
		hintText.clearAnimation();
		if(delete)
			deleteBackground.clearAnimation();
		hintText.setText(hint);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(200);
		fadeIn.setAnimationListener(new ShowAnimationListener(this, delete));
		timeLayout.startAnimation(fadeIn);
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(200);
		hintText.startAnimation(fadeOut);
		if(delete) {
			fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(200);
			deleteBackground.startAnimation(fadeOut);
		}
	}
	
	/**
	 * The reverse of showHint: the time block fades out from 1 to 0, while the hint, and the
	 * delete background if asked, fade in over 200 ms.
	 */
	public void hideHint(String hint, boolean delete) {
		timeLayout.clearAnimation();
		hintText.clearAnimation();
		if(delete)
			deleteBackground.clearAnimation();
		hintText.setText(hint);
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(200);
		fadeOut.setAnimationListener(new HideAnimationListener(this, delete));
		timeLayout.startAnimation(fadeOut);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(200);
		hintText.startAnimation(fadeIn);
		if(delete) {
			fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(200);
			deleteBackground.startAnimation(fadeIn);
		}
	}
}
