/*
 * Every method reaches the same private preferences file through getPrefs and writes with
 * commit(), which saves before returning. SaveData and LoadData work as a pair: LoadData takes the
 * raw stored value, returns an Integer or an absent key as it is, and otherwise decodes the value
 * as the Base64 text that SaveData wrote.
 */
package com.caltario.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltario.obj.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Every value of the app goes into one preferences file. Absent keys read as 0, null or false.
 * SaveData stores any Serializable object as Base64 text of its Java serialization; an Integer is
 * stored as a plain int, so loadInt reads it back.
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "xrbridge_data";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static int loadInt(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	public static void saveString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String loadString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean loadBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static void DeleteData(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

	/**
	 * A null value is not an Integer, so it is serialized as a null reference and LoadData returns
	 * null for it. An object that is not Serializable makes writeObject throw, and nothing is
	 * saved.
	 */
	public static void SaveData(Context context, String key, Object value) throws Exception {
		if (value instanceof Integer) {
			saveInt(context, key, (Integer) value);
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try {
			oos.writeObject(value);
		} finally {
			// close() flushes the stream's buffered bytes into bos, so it must run before
			// toByteArray() reads them.
			oos.close();
		}
		saveString(context, key, Base64Util.encode(bos.toByteArray()));
	}

	public static Object LoadData(Context context, String key) throws Exception {
		// getAll() keeps each value's stored type, so an int can be told apart from text.
		Object stored = getPrefs(context).getAll().get(key);
		if (stored == null || stored instanceof Integer) {
			return stored;
		}
		// The cast expects a String: a value saved by saveBoolean throws ClassCastException here.
		byte[] bytes = Base64Util.decode((String) stored);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
