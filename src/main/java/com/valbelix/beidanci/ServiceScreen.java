/*
 * Keeps a foreground service alive that, while enabled, disables the system keyguard and opens
 * ActivityScreen each time the screen turns off outside a phone call. A SWITCH_ON start action
 * disables the keyguard. A SWITCH_OFF action re-enables it and stops the service. The screen
 * receiver is registered in onCreate and unregistered in onDestroy, so it lives exactly as long as
 * the service.
 */
package com.valbelix.beidanci;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.valbelix.beidanci.util.ActivityTransition;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.Logger;

public class ServiceScreen extends Service {
	
	ScreenReceiver screenReceiver;
	TelephonyManager telephonyManager;
	/**
	 * Starts true, so screen-off launches begin as soon as the service is created, even before any
	 * SWITCH_ON arrives.
	 */
	boolean screenLockEnabled = true;
	
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	
	Logger log = new Logger(getClass());
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// One keyguard lock per service instance; the disable and re-enable calls in handleAction
		// act on this same object.
		keyguardLock = keyguardManager.newKeyguardLock("ServiceScreen");
		log.logDebug("======OnCreate=====");
		screenReceiver = new ScreenReceiver();
		screenReceiver.register();
		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			log.logInfo("=========setForeground========");
			ActivityTransition.startForegroundCompat(this);
		}
	}
	
	/**
	 * The onStartCommand override below does not call super, so newer platforms never forward
	 * starts here and each action is handled once.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		log.logDebug("======onStart=====");
		if(intent != null)
			handleAction(intent.getAction());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.logDebug("======onStartCommand=====");
		if(intent != null)
			handleAction(intent.getAction());
		// Sticky restarts deliver a null intent, which the null check above ignores.
		return START_STICKY;
	}
	
	public void handleAction(String action) {
		if(action != null) {
			if(action.equals("com.valbelix.beidanci.SWITCH_ON")) {
				keyguardLock.disableKeyguard();
				screenLockEnabled = true;
			} else if(action.equals("com.valbelix.beidanci.SWITCH_OFF")) {
				keyguardLock.reenableKeyguard();
				screenLockEnabled = false;
				// The flag is cleared before stopping, so a screen-off broadcast that arrives
				// before destruction launches nothing.
				stopSelf();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		log.logDebug("======onDestroy=====");
		screenReceiver.unregister();
	}
	
	class ScreenReceiver extends BroadcastReceiver {

		boolean registered = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			log.logDebug("==============onReceive================");
			String action = intent.getAction();
			if(screenLockEnabled){
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					log.logDebug("android.intent.action.SCREEN_OFF");
					// The activity is not opened while the phone is ringing or in a call;
					// screen-on broadcasts are received but ignored.
					if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						Intent i = new Intent(context, ActivityScreen.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}
		}

		public void register() {
			// The flag keeps the receiver from being registered twice, and stops unregister from
			// calling unregisterReceiver when not registered, which the platform rejects with an
			// exception.
			if (!registered) {
				registered = true;
				IntentFilter screenFilter = new IntentFilter();
				screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
				screenFilter.addAction(Intent.ACTION_SCREEN_ON);
				screenFilter.setPriority(1000);
				registerReceiver(this, screenFilter);
			}
		}

		public void unregister() {
			if (registered) {
				registered = false;
				unregisterReceiver(this);
			}
		}
	}
}
