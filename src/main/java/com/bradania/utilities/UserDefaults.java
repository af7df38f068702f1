package com.bradania.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's settings store, on SharedPreferences. Each put is applied at once, so it is visible
 * to every reader (background threads too) and persists without a commit.
 */
public class UserDefaults {

	private static UserDefaults instance;

	private SharedPreferences prefs;

	private UserDefaults(Context context) {
		// Renaming this file leaves every stored setting behind under the old name.
		prefs = context.getSharedPreferences("BradaNia", Context.MODE_PRIVATE);
	}

	/**
	 * Must run before getUserDefaults, which otherwise returns null. The application context keeps
	 * no activity alive.
	 */
	public static void init(Context context) {
		instance = new UserDefaults(context.getApplicationContext());
	}

	public static UserDefaults getUserDefaults() {
		return instance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).apply();
	}

	public boolean commit() {
		return prefs.edit().commit();
	}

	/**
	 * The map belongs to SharedPreferences and must not be modified.
	 */
	public Map<String, ?> getAll() {
		return prefs.getAll();
	}
}
