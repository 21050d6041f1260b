// Stand-in for the Umeng social SDK's sign-in state lookup (com.umeng.socialize.controller.UMInfoAgent).
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Locale;

/**
 * Keeps each platform's sign-in state in a preferences file of its own ("umeng_socialize_oauth"):
 * key the platform's name, value the uid of the local account signed in. UMSocialService writes it,
 * isOauthed and OauthHelper.isAuthenticated read it.
 */
public class UMInfoAgent {
	private static final String PREFS = "umeng_socialize_oauth";

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return getUid(context, platform) != null;
	}

	static String getUid(Context context, SHARE_MEDIA platform) {
		return prefs(context).getString(platform.name(), null);
	}

	/** Signs the platform's local account in and answers its uid. */
	static String signIn(Context context, SHARE_MEDIA platform) {
		String uid = "local_" + platform.name().toLowerCase(Locale.US);
		prefs(context).edit().putString(platform.name(), uid).commit();
		return uid;
	}

	static void signOut(Context context, SHARE_MEDIA platform) {
		prefs(context).edit().remove(platform.name()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
