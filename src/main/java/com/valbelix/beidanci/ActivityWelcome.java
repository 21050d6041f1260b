/*
 * Shows a swipeable guide of five full-screen images with a row of indicator dots. The last page
 * has a start button and, when a companion package is not installed, an opt-in download checkbox.
 * onCreate inflates every page up front into guidePages, so the inner adapter only adds and
 * removes these prebuilt views and never builds them. onPageSelected keeps the dots in step with
 * the pager. onClick records that the guide was seen, opens the main screen and then, if the
 * checkbox is shown and checked, starts the download.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbelix.beidanci.entity.AppInfo;
import com.valbelix.beidanci.net.NetworkUtils;
import com.valbelix.beidanci.util.AppDownloader;
import com.valbelix.beidanci.util.AppInstallUtils;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;

public class ActivityWelcome extends ActivityBase implements ViewPager.OnPageChangeListener, View.OnClickListener{
	/**
	 * The array order is the page order, and its length sizes the dots, the pages and the adapter
	 * count.
	 */
	private int[] guideImages = new int[]{
		R.drawable.start_1,
		R.drawable.start_2,
		R.drawable.start_3,
		R.drawable.start_4,
		R.drawable.start_5,
	};
	private ViewPager pager;
	private CheckBox checkbox;
	private Button startButton;
	private ImageView[] dots;
	private View[] guidePages;
	private LayoutInflater inflater;
	private LinearLayout guideCircle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		
		setContentView(R.layout.activity_welcome);
		
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new GuidePagerAdapter());
		pager.setOnPageChangeListener(this);
		
		dots = new ImageView[guideImages.length];
		guidePages = new View[guideImages.length];
		guideCircle = (LinearLayout) findViewById(R.id.guide_circle);
		// The 5 dp margin is applied on both sides, so neighbouring dots end up 10 dp apart.
		int marginpx = AppUtils.dipToPx(this, 5.0F);
		for(int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.rightMargin = marginpx;
			params.leftMargin = marginpx;
			dots[i].setLayoutParams(params);
			// Only the first dot starts dark, to match the pager opening on page 0.
			if(i == 0) {
				dots[i].setBackgroundResource(R.drawable.start_dot_dark);
			} else {
				dots[i].setBackgroundResource(R.drawable.start_dot_light);
			}
			guideCircle.addView(dots[i]);
			
			// With a null parent the pages are inflated detached, so the adapter can attach them
			// to the pager later.
			guidePages[i] = inflater.inflate(R.layout.item_guide, null);
			ImageView imageView = (ImageView) guidePages[i].findViewById(R.id.content);
			imageView.setImageResource(guideImages[i]);
			// The checkbox and start button are looked up and wired only on the last page, so both
			// fields stay null if there are no images.
			if(i == dots.length - 1) {
				checkbox = (CheckBox) guidePages[i].findViewById(R.id.checkbox);
				startButton = (Button) guidePages[i].findViewById(R.id.fragment_start);
				// Hiding the checkbox when the package is already installed also turns off the
				// download in onClick, which checks visibility first.
				if (AppInstallUtils.isInstalled(this, "com.valbelix.xueba")) {
					checkbox.setVisibility(View.GONE);
				} else {
					checkbox.setVisibility(View.VISIBLE);
					// Left unchecked when a network is available of a type other than Wi-Fi, or when
					// the channel is "xiaomi"; otherwise checked. The && binds tighter than ||, so
					// the channel test alone is enough to uncheck.
					if (NetworkUtils.isConnected(this) && NetworkUtils.getNetworkType(this) != ConnectivityManager.TYPE_WIFI
							|| AppUtils.getMetaData(this, "UMENG_CHANNEL").equals("xiaomi")) {
						checkbox.setChecked(false);
					} else {
						checkbox.setChecked(true);
					}
				}
				startButton.setVisibility(View.VISIBLE);
				startButton.setOnClickListener(this);
			}
		}
	}
	
	class GuidePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key is the page view itself, because instantiateItem returns the view.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * Removes the page from the pager but keeps it in guidePages, so it can be added again
		 * when the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(guidePages[position]);
		}

		/**
		 * Attaches the stored page for this position and returns that same view as the key
		 * compared in isViewFromObject.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(guidePages[position]);
			return guidePages[position];
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, because the pages are built again in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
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
		// Each pass darkens the selected dot and lightens dot i when it is another dot, so only
		// dots[position] ends dark; for position 2, dots 0, 1, 3 and 4 are light.
		for (int i = 0; i < dots.length; i++) {
			dots[position].setBackgroundResource(R.drawable.start_dot_dark);
			if (position != i) {
				dots[i].setBackgroundResource(R.drawable.start_dot_light);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Marks the guide as seen. The application clears this flag when upgrading from a stored
		// version below 19.
		PrefUtils.putBoolean(this, "show_guide_welcome", true);
		Intent intent = new Intent(this, ActivityMain.class);
		AppUtils.startActivityWithAnim(this, intent, R.anim.fade_in, R.anim.fade_out);
		finish();
		// finish() only schedules the close, so this activity can still serve as the context for
		// starting the download.
		if (checkbox.getVisibility() == View.VISIBLE && checkbox.isChecked()) {
			AppInfo appInfo = new AppInfo();
			appInfo.name = "我要当学霸";
			appInfo.briefIntro = "我要当学霸";
			appInfo.identifier = "com.valbelix.xueba";
			appInfo.downloadUrl = "hhp://downloads.example/public/download?src=partner&type=android";
			AppDownloader.startDownload(this, appInfo);
		}
	}
}
