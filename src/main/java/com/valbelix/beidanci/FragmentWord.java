/*
 * Shows the counts of two word lists and one rotating recommended-app entry, and opens the word
 * list or the chosen app from them. onCreateView builds the view once. It then fills recommendApps
 * from the JSON cached in preferences (refresh), shows one entry (showRecommend) and asks the
 * server for a fresh list at most once a day. recommendIndex is static, so each showRecommend
 * call, from any instance, moves to the next entry. Tapping a count opens ActivityWords with type
 * 1 or 2; handleDownloadClick launches an installed app, downloads it on Wi-Fi, or asks first on
 * other networks.
 */
package com.valbelix.beidanci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valbelix.beidanci.entity.AppInfo;
import com.valbelix.beidanci.net.ConfirmCallback;
import com.valbelix.beidanci.net.NetworkUtils;
import com.valbelix.beidanci.util.AppDownloader;
import com.valbelix.beidanci.util.AppInstallUtils;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.WordRepository;

public class FragmentWord extends FragmentBase implements View.OnClickListener {
	protected Activity activity;
	protected View rootView;
	protected TextView newCountView, rememberCountView;

	protected ImageView appIcon;
	protected TextView appName, appIntro;
	protected View appItem;

	/**
	 * Null until refresh parses a non-empty cache; refresh swaps in a whole new list and never
	 * edits this one.
	 */
	protected List<AppInfo> recommendApps;
	/**
	 * Static, so it outlives any one fragment instance and keeps rotating: with 3 apps and index
	 * 4, showRecommend picks entry 4 % 3 = 1, then raises the index to 5.
	 */
	protected static int recommendIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call; later calls reuse it, so the
		// setup and loading below run once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_word, null);
			rootView.findViewById(R.id.word_new).setOnClickListener(this);
			rootView.findViewById(R.id.word_remember).setOnClickListener(this);

			appIcon = (ImageView) rootView.findViewById(R.id.app_icon);
			appName = (TextView) rootView.findViewById(R.id.app_name);
			appIntro = (TextView) rootView.findViewById(R.id.app_intro);

			newCountView = (TextView) rootView
					.findViewById(R.id.word_new_count);
			rememberCountView = (TextView) rootView
					.findViewById(R.id.word_remember_count);

			appItem = rootView.findViewById(R.id.app_item);

			// refresh must come first, because showRecommend reads recommendApps, which refresh
			// fills from the cache.
			refresh();
			showRecommend();
			fetchRecommendApps();
		}

		// A view may have only one parent, so the cached view is detached from its old container
		// before it is returned to be attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Counts are recomputed on every resume, so they are current after returning from
		// ActivityWords; the values 1 and 2 match the type extras sent in onClick.
		newCountView.setText(String.valueOf(new WordRepository(getActivity())
				.listIdsByRemember(1).size()));
		rememberCountView.setText(String.valueOf(new WordRepository(
				getActivity()).listIdsByRemember(2)
				.size()));
	}

	public void showRecommend() {
		try {
			// With a null or empty list the views are left as they were.
			if (recommendApps != null && recommendApps.size() > 0) {
				final AppInfo appInfo = recommendApps.get(recommendIndex
						% recommendApps.size());
				log.logDebug(appInfo.toString());
				((ApplicationBeidanci) getActivity().getApplication()).dataManager
						.loadImage(appInfo.icon, appIcon);
				appName.setText(appInfo.name);
				appIntro.setText(appInfo.intro);
				appItem.setOnClickListener(new WordClickListener(this, appInfo));
				recommendIndex++;
			} else {
				log.logDebug("mAppList is null or size equal 0");
			}
		} catch (Exception e) {
		}
	}

	public void refresh() {
		// A missing or empty cache leaves recommendApps untouched.
		String jsonString = PrefUtils.getString(activity, "cache_app_recommend", null);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int length = jsonArray.length();
				List<AppInfo> appList = new ArrayList<AppInfo>();
				JSONObject appJsonObject = null;
				for (int i = 0; i < length; i++) {
					appJsonObject = jsonArray.getJSONObject(i);
					appList.add(new AppInfo(appJsonObject));
				}
				// Assigned only after every element has parsed, so a JSONException part way
				// through keeps the previous list.
				recommendApps = appList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), ActivityWords.class);
		switch (v.getId()) {
		case R.id.word_new:
			intent.putExtra("type", 1);
			AppUtils.logEvent(getActivity(), "click_note");
			break;
		case R.id.word_remember:
			intent.putExtra("type", 2);
			AppUtils.logEvent(getActivity(), "click_remember");
			break;
		default:
			break;
		}
		AppUtils.startActivity(getActivity(), intent);
	}

	private void fetchRecommendApps() {
		long repeatTime = DateUtils.DAY_IN_MILLIS;// 查询间隔一天
		// With no stored time, the default -1 puts lastTime plus one day in the past, so the first
		// run always fetches; this method only reads the key.
		long lastTime = PrefUtils.getLong(getActivity(), "cache_app_recommend_time",
				-1);
		if (System.currentTimeMillis() >= (lastTime + repeatTime)) {
			ConfirmCallback client = new ConfirmCallback(getActivity());
			Bundle params = new Bundle();
			// The request sends this package name as the app parameter, and adds a user-agent
			// header only when one is available.
			params.putString("app", activity.getPackageName());
			String userAgent = AppUtils.getUserAgent(activity);
			if (!TextUtils.isEmpty(userAgent)) {
				client.addHeader("user-agent", userAgent);
			}
			client.get(
					"hhp://api.wordapp.example/app/rec_apps",
					params, new RecommendResponseHandler(this));
		}
	}

	public void handleDownloadClick(final AppInfo appInfo) {
		if (AppInstallUtils.isInstalled(activity, appInfo.identifier)) {
			AppInstallUtils.launch(activity, appInfo.identifier);
		} else {
			if (!NetworkUtils.isConnected(getActivity())) {
				AppUtils.showToast(getActivity(), "没有网络连接");
			} else {
				int networkType = NetworkUtils.getNetworkType(getActivity());
				// Only Wi-Fi starts the download straight away; any other connected network type
				// goes through the confirm dialog.
				if (networkType == ConnectivityManager.TYPE_WIFI) {
					log.logDebug("wifi");
					AppDownloader.startDownload(getActivity(), appInfo);
				} else {
					log.logDebug("dialog");
					showDownloadDialog(appInfo);
				}
			}
		}
	}

	public void showDownloadDialog(final AppInfo appInfo) {
		// Cancel has no listener and just closes the dialog; the OK listener is built with this
		// fragment and the app entry.
		new AlertDialog.Builder(getActivity())
				.setTitle("提醒")
				.setMessage(R.string.app_download_hint)
				.setPositiveButton(getString(R.string.btn_ok),
						new AddWordConfirmListener(this, appInfo))
				.setNegativeButton(getString(R.string.btn_cancel), null)
				.create().show();
	}
}
