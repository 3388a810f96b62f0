/*
 * Static getters and setters over the "ScreenLock_Appz" preferences file, for a rating flag and
 * count, a tap-service flag, a time in milliseconds, and notification and shortcut flags. Each
 * setter does nothing when given null and otherwise commits at once. Each getter returns false or
 * 0 for null or for a key that was never written.
 */
package com.evbelor.screen.lock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsClass {
	/**
	 * Shared by every method here, so a value written by one setter is what the matching getter
	 * reads.
	 */
	private static final String APP_PREFS = "ScreenLock_Appz";
	private static final String IS_APP_RATED = "IS_APP_RATED";
	private static final String IS_TAP_SERVICE_ENABLED = "IS_TAP_SERVICE_ENABLED";
	private static final String IS_APP_RATED_COUNT = "IS_APP_RATED_COUNT";
	private static final String IS_ACTION_SHOWN = "IS_ACTION_SHOWN";

	public static void setAppRateStatus(Context context, boolean is_app_rated) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(IS_APP_RATED, is_app_rated);
			editor.commit();
		}
	}

	/**
	 * Returns false both for a null activity and for a rating that was never stored.
	 */
	public static boolean getAppRateStatus(Activity activity) {
		boolean is_app_rated = false;
		if (activity != null) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			is_app_rated = sharedPreferences.getBoolean(IS_APP_RATED, false);
		}
		return is_app_rated;
	}

	public static void setTapServiceStatus(Context context,
			boolean servce_status) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(IS_TAP_SERVICE_ENABLED, servce_status);
			editor.commit();
		}
	}

	public static boolean getTapServiceStatus(Context context) {
		boolean servce_status = false;
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			servce_status = sharedPreferences.getBoolean(
					IS_TAP_SERVICE_ENABLED, false);
		}
		return servce_status;
	}

	/**
	 * Returns true without reading preferences and whatever context is passed.
	 */
	public static boolean getTapHomeFromScreen(Context context) {
		return true;
	}

	public static void setAppRateCount(Context context, int count) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(IS_APP_RATED_COUNT, count);
			editor.commit();
		}
	}

	/**
	 * Gives 0 for a null activity or when no count has been saved.
	 */
	public static int getAppRateCount(Activity activity) {
		int count = 0;
		if (activity != null) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			count = sharedPreferences.getInt(IS_APP_RATED_COUNT, 0);
		}
		return count;
	}

	/**
	 * Stores a raw long; nothing here checks that it is a real time.
	 */
	public static void setActionShowed(Context context, long action_millis) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(IS_ACTION_SHOWN, action_millis);
			editor.commit();
		}
	}

	/**
	 * 0 means never set or null context, so callers can treat 0 as no time recorded.
	 */
	public static long getActionShowed(Context context) {
		long action_milis = 0;
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			action_milis = sharedPreferences.getLong(IS_ACTION_SHOWN, 0);
		}
		return action_milis;
	}


	/**
	 * The key is a literal rather than a constant, so it must match getisNotifCreated exactly or
	 * reads fall back to false.
	 */
	public static void setisNotifCreated(Context context,
			 boolean is_notif_created) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("notifcreated", is_notif_created);
			editor.commit();
		}
	}

	public static boolean getisNotifCreated(Activity activity) {
		boolean is_notif_created = false;
		if (activity != null) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
				is_notif_created = sharedPreferences.getBoolean("notifcreated", false);

		}
		return is_notif_created;
	}

	/**
	 * Same pattern: "shortCutcreated" is case-sensitive and shared with the getter below.
	 */
	public static void setisShortCutCreated(Context context,
			 boolean is_shortcut_created) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("shortCutcreated", is_shortcut_created);
			editor.commit();
		}
	}

	public static boolean getisShortCutCreated(Activity activity) {
		boolean is_shortcut_created = false;
		if (activity != null) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					APP_PREFS, Context.MODE_PRIVATE);
			is_shortcut_created = sharedPreferences.getBoolean("shortCutcreated", false);

		}
		return is_shortcut_created;
	}

}
