/*
 * Hides the navigation bar only on devices whose Build.DEVICE equals "mx2", ignoring case; other
 * devices are untouched.
 */
package com.valbelix.beidanci.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class ViewUtils {
	public static void hideNavigationBar(View view) {
		if (isMx2Device()) {
			Method setSystemUiVisibility;
			try {
				// Reflection finds the method and flag at run time, and if either is absent the
				// exception is printed and nothing changes.
				setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
				Field flagHideNavigation = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");

				Object hideNavFlag = null;
				try {
					// If reading the flag fails, null reaches invoke. For the int parameter that
					// throws, and the outer catch handles it.
					hideNavFlag = flagHideNavigation.get(null);
				} catch (Exception e) {
				}
				setSystemUiVisibility.invoke(view, hideNavFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 是否为魅族MX2
	 */
	public static final boolean isMx2Device() {
		return Build.DEVICE.equalsIgnoreCase("mx2");
	}
}
