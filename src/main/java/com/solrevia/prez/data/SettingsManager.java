/*
 * Wraps a private shared-preferences file so the stored user id lasts across launches. One lazily
 * built instance is shared by every caller.
 */
package com.solrevia.prez.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user id that the gateway gives, across launches.
 */
public class SettingsManager {
	private static final String PREFERENCES_NAME = "prez";
	private static final String USER_ID = "userid";
	private static SettingsManager instance;
	private SharedPreferences preferences;

	private SettingsManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static SettingsManager getInstance(Context context) {
		// Later calls ignore their context and return the instance built from the first context.
		// The tests clear this static between runs.
		if(instance == null)
			instance = new SettingsManager(context);
		return instance;
	}

	public String getUserId() {
		// Returns null until setUserId has stored a value.
		return preferences.getString(USER_ID, null);
	}

	public void setUserId(String userId) {
		// commit writes synchronously, so the id is on disk when this method returns.
		preferences.edit().putString(USER_ID, userId).commit();
	}
}
