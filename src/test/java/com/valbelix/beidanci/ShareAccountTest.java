/*
 * Covers the share-accounts list, where each row names a platform and shows its sign-in state as a
 * SwitchButton. Tapping a row signs that platform in through the social SDK, and tapping its
 * switch signs it out, each with a toast. The switch is redrawn from UMInfoAgent.isOauthed. The
 * second test drives BindAccountAuthListener directly to cover a sign-in with no uid, an error and
 * a cancel. In each of those cases the switch stays off and the progress dialog is closed.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.valbelix.beidanci.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J24: the share-accounts list in More settings signs platforms in and out. */
@RunWith(RobolectricTestRunner.class)
public class ShareAccountTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reaches the screen the way a user would, from the More settings row, and builds it from the
	 * recorded Intent.
	 */
	private ActivityShareAccount open() {
		ActivitySettingMore more = Robolectric.buildActivity(ActivitySettingMore.class).setup().get();
		more.findViewById(R.id.ac_setting_share).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(ActivityShareAccount.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityShareAccount.class, intent).setup().get();
	}

	private static View row(ActivityShareAccount account, int position) {
		// The list fills its rows during later layout, so the looper runs before getChildAt; the
		// index is a position among the visible children.
		ShadowLooper.idleMainLooper();
		return ((ListView) account.findViewById(R.id.listview)).getChildAt(position);
	}

	private static SwitchButton switchOf(View row) {
		return (SwitchButton) row.findViewById(R.id.item_share_account_switch);
	}

	@Test
	public void rowsShowTheSignInStateAndToggleIt() {
		// Signing QZONE in through the SDK before the screen opens makes the third row start
		// checked; the listener's callbacks do nothing.
		UMServiceFactory.getUMSocialService(app.getString(R.string.app_name), RequestType.SOCIAL)
				.doOauthVerify(app, SHARE_MEDIA.QZONE, new SocializeListeners.UMAuthListener() {
					public void onStart(SHARE_MEDIA p) {}
					public void onError(SocializeException e, SHARE_MEDIA p) {}
					public void onComplete(Bundle value, SHARE_MEDIA p) {}
					public void onCancel(SHARE_MEDIA p) {}
				});
		ActivityShareAccount account = open();
		String[] names = {"新浪微博", "人人网", "QQ空间"};
		boolean[] signedIn = {false, false, true};
		for (int i = 0; i < 3; i++) {
			View row = row(account, i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.item_share_account_text)).getText().toString());
			assertEquals(signedIn[i], switchOf(row).isChecked());
		}

		// Tapping the Sina row signs in.
		ListView list = (ListView) account.findViewById(R.id.listview);
		// performItemClick with the first row's view and position 0 runs the list's click listener
		// as a tap on that row would.
		list.performItemClick(row(account, 0), 0, 0);
		assertTrue(UMInfoAgent.isOauthed(app, SHARE_MEDIA.SINA));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(switchOf(row(account, 0)).isChecked());

		// Its switch signs out again.
		switchOf(row(account, 0)).performClick();
		assertFalse(UMInfoAgent.isOauthed(app, SHARE_MEDIA.SINA));
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(switchOf(row(account, 0)).isChecked());
		// Signing the first platform out leaves the third row's sign-in as it was.
		assertTrue(switchOf(row(account, 2)).isChecked());
	}

	@Test
	public void signInWithoutUidErrorOrCancelLeavesTheSwitchOff() {
		ActivityShareAccount account = open();
		SwitchButton button = switchOf(row(account, 1));
		// The listener gets the same SwitchButton that the second row shows, so its effect on that
		// row can be read back.
		BindAccountAuthListener listener = new BindAccountAuthListener(account, button);

		// Each case opens with onStart, as the SDK would, so the dialog checks after onError and
		// onCancel show that those callbacks close it.
		listener.onStart(SHARE_MEDIA.RENREN);
		// An empty Bundle carries no uid, which the listener treats as a failed sign-in.
		listener.onComplete(new Bundle(), SHARE_MEDIA.RENREN);
		assertFalse(button.isChecked());
		assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());

		listener.onStart(SHARE_MEDIA.RENREN);
		listener.onError(new SocializeException(), SHARE_MEDIA.RENREN);
		assertFalse(button.isChecked());
		assertFalse(account.progressDialog.isShowing());

		listener.onStart(SHARE_MEDIA.RENREN);
		listener.onCancel(SHARE_MEDIA.RENREN);
		assertFalse(button.isChecked());
		assertFalse(account.progressDialog.isShowing());
	}
}
