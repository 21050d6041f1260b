/*
 * Lets the user make this app the default home screen or stop it being so, and shows which other
 * launcher stands behind it. onResume calls updateStatus, which reads the system's current home
 * package to set the switch and status text, then reads the saved launcher prefs to show that
 * launcher's label. Switch toggles and the clear-default button share one decision: if this app is
 * home, open its app-details settings; if no home is set, show the step-two guide; otherwise show
 * the step-one guide. The switch never keeps a tapped state; it only follows what updateStatus
 * reads back from the system.
 */
package com.valbelix.beidanci;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.SwitchButton;

public class ActivityHomeKey extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	SwitchButton lockSwitch;
	TextView lockedText;
	TextView defaultHomeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_key);
		
		lockedText = (TextView) findViewById(R.id.ac_setting_locked);
		defaultHomeText = (TextView) findViewById(R.id.ac_setting_default_home);
		lockSwitch = (SwitchButton) findViewById(R.id.switch_lock_home);
		// The listener stays detached here; updateStatus attaches it in onResume after setting the
		// switch from the real home state, so that first setChecked is not taken as a user toggle.
		lockSwitch.setOnCheckedChangeListener(null);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tap is undone silently, with the listener removed so setChecked does not re-enter
		// this method; the switch only changes when updateStatus sees a new home package on
		// return.
		lockSwitch.setOnCheckedChangeListener(null);
		lockSwitch.setChecked(!isChecked);
		lockSwitch.setOnCheckedChangeListener(this);
		// Turning on while already home, and turning off, both open the current home app's
		// settings; for example, turning off while this app is home opens this app's own details
		// page.
		if (isChecked) {
			if(isDefaultHomeSelf()) {
				openAppSettings(true);
			} else if(isHomeUnset()) {
				showStepTwoDialog();
			} else {
				showStepOneDialog();
			}
		} else {
			openAppSettings(true);
		}
	}
	
	/**
	 * 更新当前状态
	 */
	private void updateStatus() {
		// The listener is detached while the switch is set from system state, so this programmatic
		// change does not run onCheckedChanged.
		lockSwitch.setOnCheckedChangeListener(null);
		
		final String homeString = getHomePackageName();
		if (getPackageName().equals(homeString)) {
			lockedText.setText(R.string.home_key_locked);
			lockSwitch.setChecked(true);
		} else {
			lockedText.setText(R.string.home_key_unlocked);
			lockSwitch.setChecked(false);
		}
		
		lockSwitch.setOnCheckedChangeListener(this);
		// A saved launcher that can no longer be looked up is reset to empty strings, which later
		// reads treat as unset, the same as a missing value.
		String packageName = PrefUtils.getString(this, "launcher_default_package", null);
		if(TextUtils.isEmpty(packageName)) {
			defaultHomeText.setText(R.string.home_key_no_default_launcher);
		} else {
			ActivityLauncher.LauncherItem info = queryLauncherInfo(this, packageName);
			if(info == null) {
				defaultHomeText.setText(R.string.home_key_no_default_launcher);
				PrefUtils.putString(this, "launcher_default_package", "");
				PrefUtils.putString(this, "launcher_default_activity", "");
			} else {
				defaultHomeText.setText(info.label);
			}
		}
	}
	
	/**
	 * Looks up the app label for a package; a package that is not installed throws inside the try
	 * and leaves the result null. Only label and packageName are filled; icon and activityName
	 * stay null.
	 */
	public ActivityLauncher.LauncherItem queryLauncherInfo(Context context, String packageName) {
		ActivityLauncher.LauncherItem info = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if(packageInfo == null) {
				return null;
			}
			info = new ActivityLauncher.LauncherItem();
			info.label = packageInfo.applicationInfo.loadLabel(pm).toString();
			info.packageName = packageInfo.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	@Override
	protected void onResume() {
		updateStatus();
		
		super.onResume();
	}

	/**
	 * Asks which activity would handle a home intent without a chooser; returns its package, or
	 * null when nothing resolves.
	 */
	public String getHomePackageName() {
		Intent intent=new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.addCategory("android.intent.category.DEFAULT");
		ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(resolveInfo != null && resolveInfo.activityInfo != null) {
			return resolveInfo.activityInfo.packageName;
		}
		
		return null;
	}
	
	/**
	 * Sends a home intent tagged with from=1; ActivityLauncher finishes at once for that value
	 * when a launcher is saved.
	 */
	final void startHomeLauncher() {
		try {
			Intent i= new Intent("android.intent.action.MAIN");
			i.addCategory("android.intent.category.HOME");
			i.addCategory("android.intent.category.DEFAULT");
			i.putExtra("from", 1);
			startActivity(i);
		} catch (Exception e) {}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_setting_clear_default:
			if(isDefaultHomeSelf()) {
				openAppSettings(true);
			} else if(isHomeUnset()) {
				showStepTwoDialog();
			} else {
				showStepOneDialog();
			}
			break;
		// from=3 matches neither value that ActivityLauncher short-circuits on, so the picker list
		// is always shown.
		case R.id.ac_setting_select_home:
			Intent intent = new Intent(this, ActivityLauncher.class);
			intent.putExtra("from", 3);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Guide for when another app is the default home; the positive button hands control to
	 * HomeKeyCancelListener.
	 */
	private void showStepOneDialog() {
		ImageView diaImage = new ImageView(this);
		diaImage.setPadding(0, 0, 0, AppUtils.dipToPx(this, 4));
		diaImage.setImageResource(R.drawable.ic_home_guide_step1_cn);
		new AlertDialog.Builder(this)
		.setMessage(R.string.home_key_dialog_hint_1)
		.setView(diaImage)
		.setPositiveButton(R.string.btn_next, new HomeKeyCancelListener(this))
		.setNegativeButton(R.string.btn_cancel, null)
		.create().show();
	}
	
	private void showStepTwoDialog() {
		ImageView diaImage = new ImageView(this);
		diaImage.setPadding(0, 0, 0, AppUtils.dipToPx(this, 4));
		diaImage.setImageResource(R.drawable.ic_home_guide_step2_cn);
		int tipsRes = R.string.home_key_dialog_hint_2;
		// Below API 16 a different hint text is shown with the same image.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			tipsRes = R.string.home_key_dialog_hint_3;
		}
		new AlertDialog.Builder(this).setMessage(tipsRes)
		.setView(diaImage)
		.setPositiveButton(R.string.btn_next, new HomeKeyOkListener(this))
		.setNegativeButton(R.string.btn_cancel, null)
		.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one openAppSettings uses when intercept is false; if the default
		// was cleared there, the next guide step follows.
		if(requestCode == 1) {
			if(isHomeUnset()) {
				showStepTwoDialog();
			}
		}
	}
	
	private boolean isDefaultHomeSelf() {
		return getPackageName().equals(getHomePackageName());
	}
	
	/**
	 * With no default set, resolveActivity returns the system chooser, whose package is "android",
	 * so that counts as unset just like null.
	 */
	private boolean isHomeUnset () {
		final String homeString = getHomePackageName();
		if (homeString == null || homeString.equals("android")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 打开当前的Home应用设置界面
	 */
	final void openAppSettings(boolean intercept) {
		// With no resolved home there is no package to show, so nothing is opened.
		final String homeString = getHomePackageName();
		if(homeString == null) {
			return;
		}
		
		try {
			Intent intent = new Intent();
			// API 9 and later use the public app-details action with a package: URI; older
			// releases target the Settings class directly and pass the package under both extra
			// keys.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.parse("package:" + homeString));
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", homeString);
				intent.putExtra("pkg", homeString);
			}
			
			// intercept true just opens settings; false waits for a result with request code 1 for
			// onActivityResult. Failures to start are printed and ignored.
			if(intercept) {
				startActivity(intent);
			} else {
				startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
