/*
 * Tests ActivityShare, which builds a study summary from today's records and lets the user post it
 * to a platform chosen from a grid. Clicking a platform that is not signed in signs it in first;
 * one already signed in posts at once; and empty text or a failed sign-in posts nothing. The
 * social service is shared by name through a static map in UMServiceFactory. setUp clears that
 * map, and shared() reads the text handed to the service through reflection on its private
 * shareContent field.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** J22: share today's study from the record page, the review's end or the word pager's finish. */
@RunWith(RobolectricTestRunner.class)
public class ShareStudyTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		// The social stand-in keeps one service per name in a static map: start each test without it.
		Field services = UMServiceFactory.class.getDeclaredField("services");
		services.setAccessible(true);
		((Map<?, ?>) services.get(null)).clear();
	}

	private UMSocialService service() {
		return UMServiceFactory.getUMSocialService(app.getString(R.string.app_name), RequestType.SOCIAL);
	}

	/** What the share screen last handed to the social SDK to post. */
	private String shared() throws Exception {
		// shareContent stays null until a share runs, and emptyTextSharesNothing relies on that.
		Field content = UMSocialService.class.getDeclaredField("shareContent");
		content.setAccessible(true);
		return (String) content.get(service());
	}

	private String cikuName() {
		// The name of the ciku_03 list, which is the list the expected texts say is being studied.
		return BeidanciDatabase.getInstance(app).getCiku(app, "ciku_03").name;
	}

	private ActivityShare openShare() {
		// AppStartup.init runs before the build, as the open-quota test also calls it before
		// writing its preferences.
		AppStartup.init(app);
		return Robolectric.buildActivity(ActivityShare.class, new Intent(app, ActivityShare.class)).setup().get();
	}

	@Test
	public void recordPageSharesTodaysSummaryToWeiboSigningInFirst() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		BeidanciDatabase database = BeidanciDatabase.getInstance(app);
		// Three calls record three unlocks today, and the summary reports the count as 3.
		for (int i = 0; i < 3; i++) {
			database.updateTodayRecord(app);
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Page 1 is the record page; the looper run lets it bind before its share button is
		// clicked.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.record_share).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), intent.getComponent().getClassName());

		ActivityShare share = Robolectric.buildActivity(ActivityShare.class, intent).setup().get();
		String text = ((EditText) share.findViewById(R.id.edittext)).getText().toString();
		assertEquals("我用#背单词锁屏#已经坚持了1天，今天解锁复习了3次，记忆保持率达到7%。正在学习《" + cikuName()
				+ "》，今天背了" + AppStartup.getDayList(app).length + "个单词，一起来吧！", text);

		// Without QQ or WeChat installed: Renren, Weibo, QZone.
		GridView grid = (GridView) share.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertFalse(UMInfoAgent.isOauthed(app, SHARE_MEDIA.SINA));
		// Position 1 is not signed in, so the click signs in first and then posts the edited text
		// with a link appended.
		grid.performItemClick(null, 1, 1);
		assertTrue(UMInfoAgent.isOauthed(app, SHARE_MEDIA.SINA));
		assertEquals(text + "hhp://t.cn/zRGG0jY", shared());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoUnlockTodayTheOtherTemplateShowsAndAnOpenQuotaCountsFromTheIds() {
		AppStartup.init(app);
		// -1 is an open quota, so the count comes from the ids: 40 - 25 = 15 words.
		PrefUtils.putInt(app, "word_everyday", -1);
		PrefUtils.putInt(app, "today_id", 40);
		PrefUtils.putInt(app, "last_day_id", 25);
		String text = ((EditText) openShare().findViewById(R.id.edittext)).getText().toString();
		assertEquals("我用#背单词锁屏#已经坚持了1天，今天解锁复习了0次。正在学习《" + cikuName()
				+ "》，今天要背15个单词，一起来吧！", text);
	}

	@Test
	public void retentionFollowsTheLogisticCurve() {
		// Worked points: 0 gives 5%, 36.4 gives 50% and 100 gives 99%.
		assertEquals("5%", ActivityShare.formatRetention(0));
		assertEquals("50%", ActivityShare.formatRetention(36.4f));
		assertEquals("99%", ActivityShare.formatRetention(100));
	}

	@Test
	public void emptyTextSharesNothing() throws Exception {
		ActivityShare share = openShare();
		((EditText) share.findViewById(R.id.edittext)).setText("");
		((GridView) share.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		assertEquals("分享的内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(UMInfoAgent.isOauthed(app, SHARE_MEDIA.SINA));
		assertNull(shared());
	}

	@Test
	public void signedInPlatformSharesAtOnceAndAFailedSignInSharesNothing() throws Exception {
		ActivityShare share = openShare();
		EditText edit = (EditText) share.findViewById(R.id.edittext);
		GridView grid = (GridView) share.findViewById(R.id.gridview);
		// RENREN is signed in beforehand and the dialogs recorded so far are cleared, so a null
		// latest dialog proves the share at position 0 needed no new sign-in.
		service().doOauthVerify(app, SHARE_MEDIA.RENREN, new ShareAuthListener(share));
		ShadowDialog.reset();
		edit.setText("人人");
		grid.performItemClick(null, 0, 0);
		assertEquals("人人", shared());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertNull("no sign-in dialog", ShadowDialog.getLatestDialog());

		// A sign-in that answers without a uid shares nothing.
		edit.setText("空间");
		// The Bundle has no uid, so the sign-in fails and the last shared text is left as it was.
		new ShareAuthListener(share).onComplete(new Bundle(), SHARE_MEDIA.QZONE);
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals("人人", shared());
	}

	@Test
	public void qqAndWeChatAreOfferedWhenInstalledAndQqSharesTheTextWithItsLink() throws Exception {
		// Installing both packages makes the grid six entries long, with position 0 as the QQ
		// entry; its share appends its own link to the text.
		for (String pkg : new String[] {"com.tencent.mobileqq", "com.tencent.mm"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ActivityShare share = openShare();
		GridView grid = (GridView) share.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		((EditText) share.findViewById(R.id.edittext)).setText("QQ");
		grid.performItemClick(null, 0, 0);
		assertEquals("QQhhp://vendor.example/words-screen-lock/", shared());
	}
}
