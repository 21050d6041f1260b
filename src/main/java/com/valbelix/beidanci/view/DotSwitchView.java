/*
 * Shows a centred row of position dots with a text label in the same spot, one of them visible at
 * a time. setDotNum builds the dots, and setCurrent highlights one; the last dot uses lock images.
 * Moving current from 0 to a negative value fades from the dots to the text, and returning to 0
 * fades back. scheduleSwitch sets pendingState to -1 and posts a runnable that holds this view
 * after 50ms, and cancelSwitch removes it and restores the dots.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DotSwitchView extends RelativeLayout {

	/**
	 * Index of the highlighted dot; a negative value means the text is shown instead of the dots.
	 */
	public int current = 0;

	public int dotNum = 0;

	LinearLayout dotContainer;

	TextView modeText;

	Bitmap dotOn, dotOff, dotLockOn, dotLockOff;

	List<ImageView> dotViews;

	int dotSize;

	int pendingState = 0;

	/**
	 * A single runnable instance is kept so that removeCallbacks in cancelSwitch can find and
	 * cancel the posted task.
	 */
	Runnable switchTask = new DotSwitchRunnable(this);

	public DotSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public DotSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public DotSwitchView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		setDuplicateParentStateEnabled(false);

		dotContainer = new LinearLayout(context);
		dotContainer.setOrientation(LinearLayout.HORIZONTAL);
		dotContainer.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The dots and the label are both centred in the parent and overlap, so visibility and
		// fades decide which one shows.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(dotContainer, lp);

		modeText = new TextView(context);
		modeText.setGravity(Gravity.CENTER);
		modeText.setTextColor(0xffffffff);
		modeText.setTextSize(12);
		modeText.setText(R.string.mode_review);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(modeText, lp1);

		dotSize = AppUtils.dipToPx(getContext(), 15);
		dotViews = new ArrayList<ImageView>();
		dotOn = BitmapFactory.decodeResource(getResources(), R.drawable.dot_light);
		dotOff = BitmapFactory.decodeResource(getResources(), R.drawable.dot_gray);
		dotLockOn = BitmapFactory.decodeResource(getResources(), R.drawable.dot_lock_light);
		dotLockOff = BitmapFactory.decodeResource(getResources(), R.drawable.dot_lock_gray);
	}

	/**
	 * Rebuilds every dot and shows the dots in place of the text; current is left as it was. New
	 * dots start with the plain off image, and updateDots later gives the last one the lock image.
	 */
	public void setDotNum(int num) {
		dotNum = num;
		dotContainer.removeAllViews();
		dotViews.clear();

		for (int i = 0; i < num; i++) {
			ImageView iv = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.gravity = Gravity.CENTER;
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER);

			if (i < num) {
				iv.setImageBitmap(dotOff);
			} else {
				iv.setImageBitmap(dotLockOff);
			}
			dotViews.add(iv);
			dotContainer.addView(iv, lp);
		}

		dotContainer.setVisibility(VISIBLE);
		modeText.setVisibility(INVISIBLE);
	}

	/**
	 * Clearing the animations first lets a repeated call restart both fades from their start. The
	 * dot fade-out's listener receives this view.
	 */
	public void fadeToText() {
		dotContainer.clearAnimation();
		modeText.clearAnimation();

		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(300);
		alpha.setAnimationListener(new DotsFadeOutListener(this));
		dotContainer.startAnimation(alpha);

		AlphaAnimation alpha1 = new AlphaAnimation(0, 1);
		alpha1.setDuration(300);
		modeText.startAnimation(alpha1);
	}

	public void fadeToDots() {
		dotContainer.clearAnimation();
		modeText.clearAnimation();

		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(300);
		alpha.setAnimationListener(new DotsFadeInListener(this));
		dotContainer.startAnimation(alpha);

		AlphaAnimation alpha1 = new AlphaAnimation(1, 0);
		alpha1.setDuration(300);
		modeText.startAnimation(alpha1);
	}

	/**
	 * A move from 0 to a negative value fades out without touching the dots, and a move from
	 * negative back to 0 refreshes the dots before they fade in. A jump straight from a nonzero
	 * index to a negative one skips the fade and only turns every dot off.
	 */
	public void setCurrent(int cur) {
		if (current == 0 && cur < 0) {
			fadeToText();
		} else if (current < 0 && cur == 0) {
			updateDots(cur);
			fadeToDots();
		} else {
			updateDots(cur);
		}

		current = cur;
	}

	/**
	 * With dotNum 4, cur 1 lights dot 1 and leaves dot 3 as the lock-off image, while cur 3 shows
	 * the lock-on image. A cur outside 0 to dotNum-1 turns every dot off.
	 */
	public void updateDots(int cur) {
		// dotNum must not exceed the dotViews list, which setDotNum keeps in step; a larger public
		// dotNum would make get(i) throw.
		for (int i = 0; i < dotNum; i++) {
			ImageView iv = dotViews.get(i);
			if (i == cur) {
				if (i == dotNum - 1) {
					iv.setImageBitmap(dotLockOn);
				} else {
					iv.setImageBitmap(dotOn);
				}
			} else {
				if (i == dotNum - 1) {
					iv.setImageBitmap(dotLockOff);
				} else {
					iv.setImageBitmap(dotOff);
				}
			}
		}
	}

	public void scheduleSwitch() {
		pendingState = -1;
		postDelayed(switchTask, 50);
	}

	public void cancelSwitch() {
		// The dots are repainted for the current index even when no switch is pending.
		updateDots(current);
		removeCallbacks(switchTask);
	}
}
