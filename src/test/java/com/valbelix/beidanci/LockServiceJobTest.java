/*
 * Checks the lock service ServiceScreen through its SWITCH_ON and SWITCH_OFF starts: while running
 * it turns the system keyguard off and answers ACTION_SCREEN_OFF by starting ActivityScreen in a
 * new task. Robolectric only records service and activity starts, so the tests read the recorded
 * intents from the shadow application and build the service themselves with a ServiceController.
 * Further cases check that boot starts the service only while "app_on" is set and that no lock
 * screen starts during a ringing call.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * J4: the lock service turned on and off, its screen-off trigger and the restart at boot.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServiceJobTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
	}

	/** The next started service that carries the given action, or null. */
	private Intent nextService(String action) {
		// Drains the recorded service starts in order and drops those with another action, so a
		// later call sees only starts made after the one returned.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private boolean keyguardEnabled(ServiceScreen service) throws Exception {
		// Reads the private keyguardLock field by reflection; the shadow lock reports whether the
		// keyguard was last disabled or re-enabled.
		Field field = ServiceScreen.class.getDeclaredField("keyguardLock");
		field.setAccessible(true);
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract((KeyguardManager.KeyguardLock) field.get(service));
		return lock.isEnabled();
	}

	private Intent screenOff() {
		// Idling lets the service's screen-off receiver run; the next recorded activity start is
		// returned, or null when there was none.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theSwitchTurnsTheLockScreenOnAndOff() throws Exception {
		// Opening the main screen records the SWITCH_ON start the service is then built with.
		Robolectric.buildActivity(ActivityMain.class).setup();
		Intent on = nextService("com.valbelix.beidanci.SWITCH_ON");
		ServiceController<ServiceScreen> controller = Robolectric.buildService(ServiceScreen.class, on).create().startCommand(0, 1);
		assertFalse(keyguardEnabled(controller.get()));
		// Drops activity starts recorded so far so that screenOff() sees only the lock screen.
		shadowOf(app).clearNextStartedActivities();

		Intent shown = screenOff();
		assertEquals(ActivityScreen.class.getName(), shown.getComponent().getClassName());
		assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		ActivitySettingMore settings = Robolectric.buildActivity(ActivitySettingMore.class).setup().get();
		// Tapping the switch clears "app_on" and records a SWITCH_OFF start, which is then fed to
		// the same running service.
		settings.findViewById(R.id.switch_on).performClick();
		assertFalse(PrefUtils.getBoolean(app, "app_on", true));
		controller.withIntent(nextService("com.valbelix.beidanci.SWITCH_OFF")).startCommand(0, 2);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		// Stopping puts the keyguard back on.
		assertTrue(keyguardEnabled(controller.get()));
		controller.destroy();
		// After destroy no screen-off receiver is left, so turning the screen off starts nothing.
		assertNull(screenOff());

		settings.findViewById(R.id.switch_on).performClick();
		assertTrue(PrefUtils.getBoolean(app, "app_on", false));
		// Tapping again sets "app_on" and sends SWITCH_ON bound to this package.
		assertEquals(app.getPackageName(), nextService("com.valbelix.beidanci.SWITCH_ON").getPackage());
	}

	@Test
	public void bootStartsTheLockServiceOnlyWhenTheAppIsOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// On a fresh install "app_on" defaults to on, so boot starts the service.
		Intent on = nextService("com.valbelix.beidanci.SWITCH_ON");
		assertEquals(app.getPackageName(), on.getPackage());

		// With the app turned off, boot must record no SWITCH_ON start.
		PrefUtils.putBoolean(app, "app_on", false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(nextService("com.valbelix.beidanci.SWITCH_ON"));
	}

	@Test
	public void noLockScreenDuringACall() {
		Robolectric.buildService(ServiceScreen.class, new Intent("com.valbelix.beidanci.SWITCH_ON").setPackage(app.getPackageName()))
				.create().startCommand(0, 1);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// While ringing, screen off starts nothing; back at idle it starts the lock screen again.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(screenOff());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(ActivityScreen.class.getName(), screenOff().getComponent().getClassName());
	}
}
