/*
 * Sends push-message broadcasts carrying a JSON "content" extra and checks the notifications
 * ReceiverPush posts. Only type 0 messages post one, with the title and text from the JSON; its
 * tap intent is an ACTION_VIEW of the router URL, or ActivitySplash when the router is missing or
 * nothing can open it. A boot broadcast is expected to register for push and send a set_tag
 * broadcast carrying the version tag.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** J29: push announcements through ReceiverPush, and the push tag set at registration. */
@RunWith(RobolectricTestRunner.class)
public class PushAnnouncementTest {
	private Application app;
	/**
	 * Shadow of the system NotificationManager; it keeps every notification posted.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Idling lets the receiver post before the caller asserts; content may be null to send a
	 * message with no body.
	 */
	private void push(String content) {
		Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
		intent.putExtra("content", content);
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	private Intent opens(Notification notification) {
		// The pending intent is never fired; the shadow hands back the intent it was built from.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void announcementPostsANotificationThatOpensItsRouter() {
		push("{\"title\":\"新词库\",\"content\":\"考研词汇上线了\",\"type\":0,\"router\":\"valbelix://web?url=http%3A%2F%2Fnews.example%2F1\"}");
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("新词库", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("考研词汇上线了", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = opens(notification);
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		// The router reaches the intent still URL-encoded, exactly as pushed.
		assertEquals("valbelix://web?url=http%3A%2F%2Fnews.example%2F1", opens.getDataString());
	}

	@Test
	public void routerNoAppCanOpenFallsBackToTheSplash() {
		// One router nothing resolves and one message with no router: both fall back to the
		// splash.
		push("{\"title\":\"t\",\"content\":\"c\",\"type\":0,\"router\":\"nowhere://x\"}");
		push("{\"title\":\"t\",\"content\":\"c\",\"type\":0}");
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(2, posted.size());
		for (Notification notification : posted) {
			assertEquals(ActivitySplash.class.getName(), opens(notification).getComponent().getClassName());
		}
	}

	@Test
	public void otherTypesAndBadMessagesPostNothing() {
		// Type 1, text that is not JSON and a missing extra each post nothing, and none may crash
		// the receiver.
		push("{\"title\":\"t\",\"content\":\"c\",\"type\":1,\"router\":\"valbelix://web\"}");
		push("not json");
		push(null);
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootRegistersForPushAndTheRegistrationSetsTheVersionTag() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		boolean tagged = false;
		// Scans every broadcast the app sent since setUp; at least one must be a set_tag with tag
		// "2.0".
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("set_tag".equals(sent.getStringExtra("type"))) {
				assertEquals("2.0", sent.getStringExtra("tag"));
				tagged = true;
			}
		}
		assertTrue(tagged);
	}
}
