package com.valbelix.beidanci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;

import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** J23: the settings row "推荐给朋友" offers the apps that take a shared image or text. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppTest {
	private Application app;
	/**
	 * Built on the first recommend() call and reused, so every dialog and recorded start in a test
	 * comes from the same activity.
	 */
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		PrefUtils.putBoolean(app, "show_unlock_dialog", true);
	}

	/**
	 * Registers one activity as the resolve result for ACTION_SEND with exactly this MIME type;
	 * its label is the text the dialog lists.
	 */
	private void addTarget(String type, String pkg, String activity, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
	}

	/** Opens the main screen (first run: on the settings page) and taps the recommend row. */
	private AlertDialog recommend() {
		// First call only: starts recorded while the screen opens are cleared so tests see only
		// the share start.
		if (main == null) {
			main = Robolectric.buildActivity(ActivityMain.class).setup().get();
			ShadowLooper.idleMainLooper();
			shadowOf(main).clearNextStartedActivities();
		}
		main.findViewById(R.id.ac_setting_recommend).performClick();
		// The latest dialog Robolectric saw shown is the one this tap opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Reads labels from the adapter's ShareAppInfo items in list order; any other item type throws
	 * ClassCastException.
	 */
	private static String[] labels(AlertDialog dialog) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		String[] labels = new String[adapter.getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((FragmentSetting.ShareAppInfo) adapter.getItem(i)).label;
		}
		return labels;
	}

	@Test
	public void pickedAppReceivesTheShareImageAndText() throws Exception {
		addTarget("image/*", "com.sina.weibo", "com.sina.weibo.EditActivity", "微博");
		AlertDialog dialog = recommend();
		// One image target gives a one-entry list.
		assertArrayEquals(new String[] {"微博"}, labels(dialog));
		shadowOf(dialog).clickOnItem(0);

		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.sina.weibo.EditActivity", sent.getComponent().getClassName());
		assertEquals("image/*", sent.getType());
		assertEquals("推荐软件「单词锁屏」，能在手机锁屏界面背单词！新颖实用，英语学习必备。hhp://t.cn/zRbsYkn", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The stream extra is a file URI; the file must be the same size as the bundled
		// dcsp_rec.jpg asset.
		File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		long size;
		try (InputStream asset = app.getAssets().open("dcsp_rec.jpg")) {
			size = asset.readAllBytes().length;
		}
		assertEquals(size, image.length());
	}

	@Test
	public void listKeepsKnownImageTargetsThenRenrenAndRenrenGetsTextOnly() {
		addTarget("image/*", "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信");
		addTarget("image/*", "com.tencent.androidqqmail", "com.tencent.qqmail.Share", "QQ邮箱");
		addTarget("image/*", "com.example.gallery", "com.example.gallery.Send", "相册");
		addTarget("text/plain", "com.renren.mobile.android", "com.renren.mobile.android.Share", "人人");
		addTarget("text/plain", "com.example.notes", "com.example.notes.Send", "便签");
		AlertDialog dialog = recommend();
		// Only two of the five targets are kept, one image target and then one text target; the
		// other image targets and the other text target are left out, so the list is not simply
		// every app that resolves.
		assertArrayEquals(new String[] {"微信", "人人"}, labels(dialog));

		// WeChat friend goes through the WeChat SDK, not an activity.
		shadowOf(dialog).clickOnItem(0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// recommend() taps the row again on the same main screen and returns the new dialog.
		shadowOf(recommend()).clickOnItem(1);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.renren.mobile.android.Share", sent.getComponent().getClassName());
		assertEquals("text/plain", sent.getType());
		// The text-only target gets the text type and no image stream.
		assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void withoutStorageNothingIsShared() {
		addTarget("image/*", "com.sina.weibo", "com.sina.weibo.EditActivity", "微博");
		AlertDialog dialog = recommend();
		// Storage is removed after the list is built, so the check happens when an entry is
		// picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(dialog).clickOnItem(0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Nothing is started, and the no-storage message is shown as a toast.
		assertEquals(app.getString(R.string.download_no_sdcard_dlg_msg), ShadowToast.getTextOfLatestToast());
	}
}
