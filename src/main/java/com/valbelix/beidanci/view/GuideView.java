package com.valbelix.beidanci.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.util.AppUtils;

/**
 * Shows a two-step gesture guide over the screen. At first it animates left and right arrows. The
 * first click on the next button swaps them for animated up and down arrows and shows the OK
 * image, and the second click stops those animations and hides the whole view. Every touch is
 * consumed, so nothing underneath reacts while the guide is up. The upper background's height is
 * set to line up with the card's position.
 */
public class GuideView extends LinearLayout implements View.OnClickListener {
	ImageView leftArrow;
	ImageView rightArrow;
	ImageView upArrow;
	ImageView downArrow;
	ImageView nextButton;
	
	View bgUp;
	View bgDown;
	
	/**
	 * Guide step: 1 shows horizontal arrows, and 2 shows vertical ones.
	 */
	int step = 1;
	
	Context context;

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public GuideView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.guide_view, this);
		bgUp = view.findViewById(R.id.guide_bg_up);
		bgDown = view.findViewById(R.id.guide_bg_down);
		leftArrow = (ImageView) view.findViewById(R.id.guide_left);
		rightArrow = (ImageView) view.findViewById(R.id.guide_right);
		upArrow = (ImageView) view.findViewById(R.id.guide_up);
		downArrow = (ImageView) view.findViewById(R.id.guide_down);
		nextButton = (ImageView) view.findViewById(R.id.guide_next);
		nextButton.setOnClickListener(this);
		
		int screenWidth = AppUtils.getScreenWidth(context);
		int screenHeight = AppUtils.getScreenHeight(context);
		// The card top is an eighth of the screen height plus 30 dp. The upper background
		// covers that plus a sixth of the screen width.
		int cardTop = screenHeight / 8 + AppUtils.dipToPx(context,30);
		int cardHeight = screenWidth / 6;
		// For example, on a 1080x1920 screen where 30dp is 90px, the height is 240 + 90 + 180 =
		// 510px.
		int bgUpHeight = cardTop + cardHeight;
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, bgUpHeight);
		bgUp.setLayoutParams(lp);
		
		Animation animLeft = AnimationUtils.loadAnimation(context, R.anim.guide_left);
		leftArrow.startAnimation(animLeft);
		
		Animation animRight = AnimationUtils.loadAnimation(context, R.anim.guide_right);
		rightArrow.startAnimation(animRight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps the views underneath from receiving gestures while the guide
		// is visible.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (step == 1) {
			leftArrow.clearAnimation();
			rightArrow.clearAnimation();
			upArrow.setVisibility(View.VISIBLE);
			downArrow.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
			nextButton.setImageResource(R.drawable.guide_ok);
			
			Animation animUp = AnimationUtils.loadAnimation(context, R.anim.guide_up);
			upArrow.startAnimation(animUp);
			
			Animation animDown = AnimationUtils.loadAnimation(context, R.anim.guide_down);
			downArrow.startAnimation(animDown);
			step = 2;
		} else if (step == 2) {
			upArrow.clearAnimation();
			downArrow.clearAnimation();
			// step stays 2. Once GONE, the view no longer appears or takes clicks.
			this.setVisibility(View.GONE);
		}
		
	}

}
