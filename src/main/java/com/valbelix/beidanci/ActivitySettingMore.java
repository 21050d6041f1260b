/*
 * Settings screen for extra options: an on/off switch backed by the app_on preference, about and
 * account-sharing screens, two bundled HTML pages, feedback, and an update check. onClick
 * dispatches by view id, and the switch row only flips the SwitchButton, leaving the result to
 * LockSwitchListener.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.SwitchButton;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class ActivitySettingMore extends ActivityBase {
	private SwitchButton switchButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_more);
		
		switchButton = (SwitchButton) findViewById(R.id.switch_on);
		// Defaults to on when the preference was never written; the stored state is applied before
		// any listener is attached.
		boolean isOn = PrefUtils.getBoolean(this, "app_on", true);
		switchButton.setChecked(isOn);
		switchButton.setOnCheckedChangeListener(new LockSwitchListener(this));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// 关闭开关
		case R.id.ac_setting_on:
			toggleAppSwitch();
			break;
		// 关于
		case R.id.ac_setting_about:
			AppUtils.startActivity(this, new Intent(this, ActivityAbout.class));
			break;
			
		// 词库正确
		case R.id.ac_setting_word_correct:
			Intent intentCorrect = new Intent(this, ActivityWebViewInternal.class);
			intentCorrect.putExtra("intent_url", "file:///android_asset/html/tiaocuo/tiaocuo.html");
			AppUtils.startActivity(this, intentCorrect);
			break;

		// 稳定性
		case R.id.ac_setting_stable:
			Intent intent = new Intent(this, ActivityWebViewInternal.class);
			intent.putExtra("intent_url", "file:///android_asset/html/stable/stable.html");
            AppUtils.startActivity(this, intent);
			break;

		// 反馈
		case R.id.ac_setting_feedback:
			openFeedback();
			break;

		// 更新
		case R.id.ac_setting_checkupdate:
			checkUpdate();
			break;

		// 分享
		case R.id.ac_setting_share:
			AppUtils.startActivity(this, new Intent(this, ActivityShareAccount.class));
			AppUtils.logEvent(this, "setting_share_account");
		}
	}

	private void toggleAppSwitch() {
		// Flips the button rather than the preference; saving the state is left to the button's
		// change listener.
		switchButton.setChecked(!switchButton.isChecked());
	}
	
	private void openFeedback() {
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
	}
	
	private void checkUpdate() {
		// Checks on any network type and turns off the automatic popup, so the update result goes
		// only to UpdateListener.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UpdateListener(this));
		UmengUpdateAgent.update(this);
	}
}
