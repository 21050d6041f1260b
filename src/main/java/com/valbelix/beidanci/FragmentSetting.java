/*
 * Drives a settings screen that inflates one cached layout, wires click rows and switches to
 * itself, and on every resume rewrites summary texts and badge visibility from PrefUtils values
 * and the BeidanciDatabase word-list entry. Clicks open other activities, flip switches, or show
 * selection and confirmation dialogs whose listener classes are handed this fragment. Several
 * clicks store a preference flag that the next refreshSummaries call turns into a hidden badge.
 * The recommend dialog lists send targets found through the PackageManager and filtered by package
 * prefix, and shareToApp builds the send for whichever target is picked.
 */
package com.valbelix.beidanci;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Constants;
import com.valbelix.beidanci.util.DialogUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.ShareUtils;
import com.valbelix.beidanci.view.SwitchButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so that a single onClick switch handles every row registered in
 * bindViews.
 */
public class FragmentSetting extends FragmentBase implements View.OnClickListener {
	private SwitchButton switchInterpretation, switchVibrator, switchLockHome;
	private TextView unlockModeText, dailyNotifText, wordPlanText, downloadAudioText, sentText;
	private View newAudioBadge, newHomeBadge, newFollowBadge, newSupportBadge;
	/**
	 * Labels from R.array.sent, indexed by the stored show_sent_index value in both
	 * refreshSummaries and showSentDialog.
	 */
	private String[] sentOptions;
	/**
	 * Set in onCreate, so it is null until then; the preference reads and dialogs below depend on
	 * onCreate having already run.
	 */
	Context activityContext;
	/**
	 * Built on the first showRecommendDialog call and reused, so the share targets are queried
	 * once per fragment instance.
	 */
	ShareAppAdapter shareAdapter;
	
	/**
	 * Kept across onCreateView calls so views are inflated and bound only once per fragment
	 * instance.
	 */
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once here because refreshSummaries and showSentDialog both index into this array.
		sentOptions = getResources().getStringArray(R.array.sent);
		activityContext = getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so values changed in the activities launched from
		// onClick show up without reloading the view.
		refreshSummaries();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated without a parent; onCreateView detaches it from any old container before
			// returning it.
			rootView = inflater.inflate(R.layout.fragment_setting, null);
			// Binding happens only on the first inflation, so listeners and the one-time dialog
			// check in bindViews are not repeated when the view is reused.
			bindViews(rootView);
		}
		// The cached view may still be attached to a previous container
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	private void bindViews(View rootView) {
		switchInterpretation = (SwitchButton) rootView.findViewById(R.id.switch_interpretation);
		switchVibrator = (SwitchButton) rootView.findViewById(R.id.switch_vibrator);
		switchLockHome = (SwitchButton) rootView.findViewById(R.id.switch_lock_home);
		unlockModeText = (TextView) rootView.findViewById(R.id.ac_setting_unlock_mode_txt);
		sentText = (TextView) rootView.findViewById(R.id.ac_setting_sent_txt);
		dailyNotifText = (TextView) rootView.findViewById(R.id.ac_setting_daily_notif_txt);
		wordPlanText = (TextView) rootView.findViewById(R.id.ac_setting_word_plan_txt);
		downloadAudioText = (TextView) rootView.findViewById(R.id.ac_setting_download_audio_txt);
		
		newAudioBadge = rootView.findViewById(R.id.setting_new_audio);
		newHomeBadge = rootView.findViewById(R.id.setting_new_home);
		newFollowBadge = rootView.findViewById(R.id.setting_new_follow);
		newSupportBadge = rootView.findViewById(R.id.setting_new_support);
		
		rootView.findViewById(R.id.ac_setting_plan).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_select_wallpaper).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_unlock_mode).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_interpretation).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_vibrator).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_lock_home).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_sent).setOnClickListener(this);
		
		rootView.findViewById(R.id.ac_setting_download_audio).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_lock).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_follow).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_daily_notif).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_recommend).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_more).setOnClickListener(this);
		rootView.findViewById(R.id.ac_setting_support_dev).setOnClickListener(this);
		
		// Missing preferences default to interpretation off and vibration on.
		boolean showInterpretation = PrefUtils.getBoolean(activityContext, "show_interpretation", false);
		boolean isVibrator = PrefUtils.getBoolean(activityContext, "vibrator", true);
		// The checked state is set before setOnCheckedChangeListener is called, so no listener is
		// attached yet when the initial value is applied.
		switchVibrator.setChecked(isVibrator);
		switchVibrator.setOnCheckedChangeListener(new VibratorSwitchListener(this));
		switchInterpretation.setChecked(showInterpretation);
		switchInterpretation.setOnCheckedChangeListener(new InterpretationSwitchListener(this));
		// switchLockHome gets a listener but no initial setChecked here, unlike the other two
		// switches.
		switchLockHome.setOnCheckedChangeListener(lockCheckListener);
		// The flag is stored before the dialog opens, so the unlock dialog pops up on its own only
		// the first time the view is bound while the preference is unset.
		if (!PrefUtils.getBoolean(activityContext, "show_unlock_dialog", false)) {
			PrefUtils.putBoolean(activityContext, "show_unlock_dialog", true);
			showUnlockDialog();
		}
	}
	
	/**
	 * Created by a field initializer when the fragment is constructed, so it is non-null by the
	 * time bindViews attaches it.
	 */
	CompoundButton.OnCheckedChangeListener lockCheckListener = new SettingSwitchNoOpListener(this);
	
	final void refreshSummaries() {
		// Defaults to 21:00 when no time is stored.
		int hour = PrefUtils.getInt(getActivity(), "notif_time_hour", 21);
		int minute = PrefUtils.getInt(getActivity(), "notif_time_minute", 0);
		// The "00" pattern zero-pads each part: hour 9 and minute 5 give "每天09:05".
		dailyNotifText.setText("每天" + new DecimalFormat("00").format(hour) + ":" + new DecimalFormat("00").format(minute));
		
		int unlockCount = PrefUtils.getInt(activityContext, "unlock_mode", 1);
		// Always uses the first unlock format, whereas showUnlockDialog switches to the second
		// format for counts of 10 or more.
		unlockModeText.setText(String.format(getString(R.string.setting_count_unlock_1), String.valueOf(unlockCount)));
		
		int sentIndex = PrefUtils.getInt(activityContext, "show_sent_index", 0);
		// The stored index must be a valid position in sentOptions; its default is 0, the first
		// option.
		sentText.setText(sentOptions[sentIndex]);
		
		int wordOrder = PrefUtils.getInt(activityContext, "order", 1);
		int dailyNew;
		StringBuilder sb = new StringBuilder();
		String ciku = PrefUtils.getString(activityContext, "ciku", "ciku_03");
		// May return null, in which case the word-list name is left out of the plan summary and
		// the audio status below treats the list as having no resource.
		Ciku curWordEntry = BeidanciDatabase.getInstance(activityContext).getCiku(activityContext, ciku);
		if (curWordEntry != null) {
			sb.append(curWordEntry.name).append("，");
		}
		// Order values of 3 or more are reset to 1 and written back before being used as an index
		// into R.array.order; for example, a stored 5 becomes 1.
		if (wordOrder >= 3) {
			wordOrder = 1;
			PrefUtils.putInt(activityContext, "order", wordOrder);
		}
		sb.append(getResources().getStringArray(R.array.order)[wordOrder]).append("，");
		
		dailyNew = PrefUtils.getInt(activityContext, "word_everyday", 30);
		// A stored -1 selects the unlimited-words text; any other value is put into the new-words
		// format, 30 by default.
		sb.append(dailyNew == -1 ? getString(R.string.setting_day_mode_infinite) : String.format(getString(R.string.setting_day_mode_new), dailyNew));
		wordPlanText.setText(sb.toString());
		
		ciku = PrefUtils.getString(activityContext, "ciku", "ciku_03");
		// Three outcomes: "yes" only when storage initialises and the list is downloaded;
		// otherwise "no resource" when the entry or its audioUrl is missing, else "no".
		if (!FileUtil.initStorage() || !AppStartup.hasDownloadedCiku(ciku)) {
			if (curWordEntry == null || TextUtils.isEmpty(curWordEntry.audioUrl)) {
				downloadAudioText.setText(R.string.download_db_ciku_no_resource);
			} else {
				downloadAudioText.setText(R.string.download_db_ciku_no);
			}
		} else {
			downloadAudioText.setText(R.string.download_db_ciku_yes);
		}
		
		// Each badge is hidden once its flag is true; INVISIBLE keeps the badge's layout space.
		if (PrefUtils.getBoolean(activityContext, "setting_new_audio", false)) {
			newAudioBadge.setVisibility(View.INVISIBLE);
		} else {
			newAudioBadge.setVisibility(View.VISIBLE);
		}
		if (PrefUtils.getBoolean(activityContext, "setting_new_home", false)) {
			newHomeBadge.setVisibility(View.INVISIBLE);
		} else {
			newHomeBadge.setVisibility(View.VISIBLE);
		}
		// This flag defaults to true, so its badge starts hidden, while the other three badges
		// stay visible until onClick stores their flags.
		if (PrefUtils.getBoolean(activityContext, "follow_weibo_new", true)) {
			newFollowBadge.setVisibility(View.INVISIBLE);
		} else {
			newFollowBadge.setVisibility(View.VISIBLE);
		}
		if (PrefUtils.getBoolean(activityContext, "support_dev_new", false)) {
			newSupportBadge.setVisibility(View.INVISIBLE);
		} else {
			newSupportBadge.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_setting_plan:
			AppUtils.startActivity(getActivity(), new Intent(activityContext, ActivityWordPlan.class));
			break;
		case R.id.ac_setting_interpretation:
			// Only the switch state is flipped here; this method itself writes nothing to
			// preferences.
			toggleInterpretation();
			break;
		case R.id.ac_setting_vibrator:
			toggleVibrator();
			break;
		case R.id.ac_setting_lock_home:
			// Stores the flag before leaving; the home badge disappears at the next
			// refreshSummaries, which runs in onResume.
			PrefUtils.putBoolean(activityContext, "setting_new_home", true);
			AppUtils.startActivity(getActivity(), new Intent(activityContext, ActivityHomeKey.class));
			break;
		case R.id.ac_setting_unlock_mode:
			showUnlockDialog();
			AppUtils.logEvent(activityContext, "setting_unlock_mode");
			break;
		case R.id.ac_setting_sent:
			showSentDialog();
			break;
		case R.id.ac_setting_download_audio:
			downloadAudio();
			break;
		case R.id.ac_setting_lock:
			// The whole row acts as a toggle for the switch, so tapping anywhere on it flips
			// switchLockHome.
			switchLockHome.setChecked(!switchLockHome.isChecked());
			break;
		case R.id.ac_setting_follow:
			// Stores the flag that refreshSummaries checks to hide the follow badge.
			PrefUtils.putBoolean(activityContext, "follow_weibo_new", true);
			AppUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityFollow.class));
			break;
		case R.id.ac_setting_daily_notif:
			AppUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityNotifSetting.class));
			break;
		case R.id.ac_setting_recommend:
			showRecommendDialog();
			break;
		case R.id.ac_setting_more:
			AppUtils.startActivity(getActivity(), new Intent(getActivity(), ActivitySettingMore.class));
			break;
		case R.id.ac_setting_select_wallpaper:
			AppUtils.startActivity(getActivity(), new Intent(activityContext, ActivitySelectWallpaper.class));
			AppUtils.logEvent(activityContext, "setting_wallpaper");
			break;
		case R.id.ac_setting_support_dev:
			Intent intent = new Intent(activityContext, ActivityWebViewInternal.class);
			// Opens a page bundled in the app's assets inside the internal web view activity.
			intent.putExtra("intent_url", "file:///android_asset/html/support/support.html");
			AppUtils.startActivity(getActivity(), intent);
			// Stored after the activity is launched; the support badge hides once the fragment
			// resumes.
			PrefUtils.putBoolean(activityContext, "support_dev_new", true);
			break;
		}
	}
	
	private void toggleInterpretation() {
		boolean checked = switchInterpretation.isChecked();
		switchInterpretation.setChecked(!checked);
	}
	
	private void toggleVibrator() {
		boolean checked = switchVibrator.isChecked();
		switchVibrator.setChecked(!checked);
	}
	
	private void showSentDialog() {
		// Each item's value is its position in sentOptions, so the selection maps straight back to
		// show_sent_index.
		List<SelectAdapter.SelectItem> dataList = new ArrayList<SelectAdapter.SelectItem>(sentOptions.length);
		for (int i = 0; i < sentOptions.length; i++) {
			SelectAdapter.SelectItem item = new SelectAdapter.SelectItem();
			item.name = sentOptions[i];
			item.value = i;
			dataList.add(item);
		}
		
		int currentSentIndex = PrefUtils.getInt(activityContext, "show_sent_index", 0);
		// The current index is passed in so the adapter can mark the option that is already
		// chosen.
		SelectAdapter adapter = new SelectAdapter(activityContext, dataList, currentSentIndex);
		DialogUtils.showSelectDialog(activityContext, getString(R.string.setting_sent),
				adapter, new SentenceIndexSelectListener(this, adapter));
	}
	
	private void showUnlockDialog() {
		List<SelectAdapter.SelectItem> dataList = new ArrayList<SelectAdapter.SelectItem>(Constants.UNLOCK_COUNTS.length);
		String name;
		String formatUnlockText1 = getString(R.string.setting_count_unlock_1);
		String formatUnlockText2 = getString(R.string.setting_count_unlock_2);
		// Counts below 10 use the first format and others the second; a count of 5 takes the
		// first, a count of 20 the second.
		for (int count : Constants.UNLOCK_COUNTS) {
			SelectAdapter.SelectItem item = new SelectAdapter.SelectItem();
			if (count < 10) {
				name = String.format(formatUnlockText1, String.valueOf(count));
			} else {
				name = String.format(formatUnlockText2, String.valueOf(count));
			}
			item.name = name;
			// Unlike showSentDialog, the item value here is the unlock count itself, not a list
			// position.
			item.value = count;
			dataList.add(item);
		}
		
		int currentUnlockCount = PrefUtils.getInt(activityContext, "unlock_mode", 1);
		// The selected value passed to the adapter is therefore the stored count, matching
		// item.value above.
		SelectAdapter adapter = new SelectAdapter(activityContext, dataList, currentUnlockCount);
		DialogUtils.showSelectDialog(activityContext, getString(R.string.setting_unlock_mode),
				adapter, new UnlockModeListener(this));
	}
	
	private void downloadAudio() {
		// Nothing happens when storage cannot be initialised; no toast or dialog is shown in that
		// case.
		if (FileUtil.initStorage(activityContext)) {
			log.logInfo("click download!");
			// Marks the audio badge as seen on any click that passes the storage check, even when
			// nothing ends up downloading.
			PrefUtils.putBoolean(activityContext, "setting_new_audio", true);
			String ciku = PrefUtils.getString(activityContext, "ciku", "ciku_03");
			if (AppStartup.hasDownloadedCiku(ciku)) {
				AppUtils.showToast(activityContext, R.string.download_db_audio_exist_hint);
			} else {
				Ciku wordEntry = BeidanciDatabase.getInstance(activityContext).getCiku(activityContext, ciku);
				// When the database has no entry for the current list, the click ends silently.
				if (wordEntry != null) {
					if (TextUtils.isEmpty(wordEntry.audioUrl)) {
						AppUtils.showToast(getActivity(), R.string.download_db_ciku_no_resource);
					} else {
						showDownloadDialog(wordEntry);
					}
				}
			}
		}
	}
	
	/**
	 * Only reached from downloadAudio with a non-null entry that has a non-empty audioUrl.
	 */
	private void showDownloadDialog(Ciku wordEntry) {
		new AlertDialog.Builder(activityContext)
		.setTitle(R.string.download_db_audio_title)
		.setMessage(String.format(getString(R.string.download_db_audio_hint), wordEntry.name, AppUtils.formatSize(wordEntry.audioSize)))
		.setNegativeButton(R.string.btn_cancel, null)
		.setPositiveButton(R.string.btn_ok, new DownloadAudioListener(this, wordEntry)).create().show();
	}
	
	public void showRecommendDialog() {
		// Building the adapter queries the package manager, so this runs once and later dialogs
		// reuse the same list.
		if (shareAdapter == null) {
			shareAdapter = new ShareAppAdapter(getActivity());
		}
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.setting_recommend)
		.setAdapter(shareAdapter, new ChoiceClickListener(this))
		.create().show();
	}
    
	/**
	 * Sends to the exact activity chosen from getShareTargets, using its package and activity
	 * names as the component.
	 */
	public void shareToApp(ShareAppInfo appInfo) {
        try{
        	// The bundled image is copied from assets into the storage root before sharing, so
        	// targets that take EXTRA_STREAM get a file path; a failure in this method shows a toast.
        	if(!FileUtil.initStorage(activityContext)) return;
            // The copied image lands in the storage root under a fixed name, so each share
            // overwrites the previous copy.
            String filePath = FileUtil.getRootDir() + "dcsp_rec.jpg";
            FileUtil.copyAsset(getActivity(), "dcsp_rec.jpg", filePath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // An explicit component skips the system chooser and goes straight to the picked
            // target.
            intent.setComponent(new ComponentName(appInfo.packageName, appInfo.activityName));
    		log.logInfo(appInfo.packageName);
            HashMap<String, Object> values = new HashMap<String, Object>();
            // Targets under this prefix come from the text/plain list, so they get a text-only
            // intent with no stream attached.
            if (appInfo.packageName.startsWith("com.renren")) {
            	intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "单词锁屏");
                intent.putExtra(Intent.EXTRA_TITLE, "单词锁屏");
                intent.putExtra(Intent.EXTRA_TEXT, "推荐软件「单词锁屏」，能在手机锁屏界面背单词！新颖实用，英语学习必备。hhp://t.cn/zRGG0jY");
                startActivity(intent);
                values.put("平台", "人人");
            } else if (appInfo.packageName.equals("com.tencent.mm")) {
            	if (appInfo.activityName.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
            		values.put("平台", "微信好友");
                	ShareUtils.shareAppMessage(activityContext, "单词锁屏", "推荐软件「单词锁屏」，能在手机锁屏界面背单词！新颖实用，英语学习必备。");
                } else if (appInfo.activityName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                	values.put("平台", "朋友圈");
                	ShareUtils.shareWebpage(activityContext, "推荐软件「单词锁屏」，能在手机锁屏界面背单词！新颖实用，英语学习必备。", "推荐软件「单词锁屏」，能在手机锁屏界面背单词！新颖实用，英语学习必备。", "hhp://t.cn/8F5siBM", false);
                }
            } else if (appInfo.packageName.startsWith("com.sina")) {
            	values.put("平台", "新浪");
                // The image branches attach the copied file as EXTRA_STREAM and put the
                // recommendation text in EXTRA_TEXT beside it.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "单词锁屏");
                intent.putExtra(Intent.EXTRA_TITLE, "单词锁屏");
                intent.putExtra(Intent.EXTRA_TEXT, "推荐软件「单词锁屏」，能在手机锁屏界面背单词！新颖实用，英语学习必备。hhp://t.cn/zRbsYkn");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                startActivity(intent);
            } else {
            	// Any other target gets the same image-plus-text intent, keyed by its package
            	// name.
            	values.put("平台", appInfo.packageName);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "单词锁屏");
                intent.putExtra(Intent.EXTRA_TITLE, "单词锁屏");
                intent.putExtra(Intent.EXTRA_TEXT, "推荐软件「单词锁屏」，能在手机锁屏界面背单词！新颖实用，英语学习必备。hhp://t.cn/zRGG0jY");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                startActivity(intent);
            }
           
        } catch(Exception e) {
        	// Any exception on the share path, such as a failed asset copy or no matching
        	// activity, ends here with a toast.
        	AppUtils.showToast(activityContext, "分享失败");
        }
        
	}
    
	/**
	 * Lists every activity that can take ACTION_SEND with an image MIME type.
	 */
	public List<ResolveInfo> getImageShareApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		PackageManager pm = context.getPackageManager();
		return pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
	}
	
	/**
	 * Same query as getImageShareApps but for plain text, used to find text-only targets.
	 */
	public List<ResolveInfo> getTextShareApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		return pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
	}
    
    private List<ShareAppInfo> getShareTargets(Context context) {
        final List<ShareAppInfo> targets = new ArrayList<ShareAppInfo>();
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> imageTargets = getImageShareApps(context);
        List<ResolveInfo> textTargets = getTextShareApps(context);
        // A null or empty result counts as unsupported; with both unsupported an empty list is
        // returned and the dialog shows no rows.
        boolean imageSupported = imageTargets != null && imageTargets.size() != 0;
        boolean textSupported = textTargets != null && textTargets.size() != 0;
        if (!imageSupported && !textSupported) {
        	return targets;
        }
        
        String packageName;
        ShareAppInfo shareAppInfo;
        for (ResolveInfo info : imageTargets) {
            packageName = info.activityInfo.packageName;
            // This one package is skipped before the prefix check, even though it would otherwise
            // match the allowed prefixes.
            if ("com.tencent.androidqqmail".equals(packageName)) {
            	continue;
            }
            // Only image targets whose package matches these prefixes or the exact name are kept;
            // everything else the query found is dropped.
            if (packageName.startsWith("com.tencent") || packageName.startsWith("com.sina") || packageName.equals("com.qzone") || packageName.startsWith("com.facebook") || packageName.startsWith("com.twitter")) {
                shareAppInfo = new ShareAppInfo();
                shareAppInfo.packageName = packageName;
                log.logInfo(shareAppInfo.packageName);
                shareAppInfo.activityName = info.activityInfo.name;
                log.logInfo(shareAppInfo.activityName);
                // The label and icon are loaded once here and kept for the adapter rows, so
                // getView does no package lookups.
                shareAppInfo.label = info.loadLabel(pm).toString();
                log.logInfo(shareAppInfo.label);
                shareAppInfo.icon = info.loadIcon(pm);
                targets.add(shareAppInfo);
            }
        }
        
        // From the text list only one prefix is accepted, and it is not among the image prefixes
        // above, so the two loops cannot add the same activity twice.
        for (ResolveInfo info : textTargets) {
    		packageName = info.activityInfo.packageName;
    		if (packageName.startsWith("com.renren")) {
    			shareAppInfo = new ShareAppInfo();
                shareAppInfo.packageName = packageName;
                log.logInfo(shareAppInfo.packageName);
                shareAppInfo.activityName = info.activityInfo.name;
                log.logInfo(shareAppInfo.activityName);
                shareAppInfo.label = info.loadLabel(pm).toString();
                log.logInfo(shareAppInfo.label);
                shareAppInfo.icon = info.loadIcon(pm);
                targets.add(shareAppInfo);
			}
		}
        
        // The order is image targets first, in query order, then the text targets.
        return targets;
    }
    
    /**
     * 应用信息
     *
     */
    public static class ShareAppInfo{
        /**
         * packageName and activityName together form the component that shareToApp targets; label
         * and icon are for display only.
         */
        String packageName;
        String activityName;
        String label;
        Drawable icon;
    }
    
    class ShareAppAdapter extends BaseAdapter{
        /**
         * Filled once in the constructor; the list is not refreshed while the adapter lives.
         */
        List<ShareAppInfo> apps;
        public LayoutInflater inflater;
        Context context;
        
        public ShareAppAdapter(Context context){
            this.context=context;
            inflater=LayoutInflater.from(context);
            apps=getShareTargets(context);
            log.logInfo("app size:" + apps.size());
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        public ShareAppInfo getApp(int position){
            return apps.get(position);
        }
        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the list does not change after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder tag; recycled
            // rows reuse that tag, so findViewById runs only once per row view.
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.item_app_send, null);
                holder=new ViewHolder();
                holder.name=(TextView) convertView.findViewById(R.id.app_name);
                holder.icon=(ImageView) convertView.findViewById(R.id.app_icon);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder) convertView.getTag();
            }
            
            
            ShareAppInfo app=getApp(position);
            holder.name.setText(app.label);
            holder.icon.setImageDrawable(app.icon);
            return convertView;
        }
    }
    /**
     * Holds the two child views of an item_app_send row so that recycled rows skip the lookups.
     */
    class ViewHolder{
        TextView name;
        ImageView icon;
    }
}
