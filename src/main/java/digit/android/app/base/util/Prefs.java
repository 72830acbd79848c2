/*
 * Typed wrapper over the default SharedPreferences. It is reached through BaseApplication.context,
 * so it works only after the application's onCreate has run.
 */
package digit.android.app.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import digit.android.app.BaseApplication;

/**
 * The app's settings, keyed by string-resource id: the key is the resource's text.
 */
public class Prefs {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.context);
    }

    /**
     * Changing a key resource's text changes the stored key, which leaves values saved under the
     * old text unread.
     */
    private static String key(int id) {
        return BaseApplication.context.getString(id);
    }

    /**
     * A null value removes the key.
     */
    public static void put(int id, String value) {
        if (value == null) {
            // commit writes synchronously on the calling thread before returning.
            prefs().edit().remove(key(id)).commit();
        } else {
            prefs().edit().putString(key(id), value).commit();
        }
    }

    public static void put(int id, boolean value) {
        prefs().edit().putBoolean(key(id), value).commit();
    }

    public static void put(int id, long value) {
        prefs().edit().putLong(key(id), value).commit();
    }

    public static void put(int id, int value) {
        prefs().edit().putInt(key(id), value).commit();
    }

    /**
     * Missing keys read as null, 0 or false, so an absent value looks the same as a stored 0 or
     * false.
     */
    public static String getString(int id) {
        return prefs().getString(key(id), null);
    }

    public static long getLong(int id) {
        return prefs().getLong(key(id), 0L);
    }

    public static int getInt(int id) {
        return prefs().getInt(key(id), 0);
    }

    public static boolean getBoolean(int id) {
        return prefs().getBoolean(key(id), false);
    }
}
