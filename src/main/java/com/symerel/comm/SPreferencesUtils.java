package com.symerel.comm;

import android.content.Context;

/**
 * The app's stored settings: the chosen community and the logged-in user.
 */
public class SPreferencesUtils {

	private static final String FILE_NAME = "symerel";

	/**
	 * @return the stored value, or null when the key was never saved
	 */
	public static String getName(Context context, String key) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveName(Context context, String key, String value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
