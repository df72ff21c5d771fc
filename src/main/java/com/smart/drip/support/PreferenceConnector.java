/*
 * Static helpers over one named SharedPreferences file. Each write gets a fresh editor, puts a
 * single value and commits it. Each read looks up the key and returns the caller's default when
 * the key is absent.
 */
package com.smart.drip.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings (user id, user type, controller id, operation mode, the last
 * SMS received ...) in one private SharedPreferences file. Each write is committed at once, so a
 * value written by one screen or receiver is seen by the next read anywhere in the app.
 */
public class PreferenceConnector {

    /**
     * This file is not the "SharedPreference" file that some screens open directly for "Key_data"
     * and "DeviceNumber".
     */
    public static final String PREF_NAME = "com.smart.drip.preferences";
    public static final int MODE = Context.MODE_PRIVATE;

    public static void writeBoolean(Context context, String key, boolean value) {
        // commit blocks the calling thread until the file is written; its boolean result is not
        // passed back to the caller.
        getEditor(context).putBoolean(key, value).commit();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        // Reading a key that was stored with another type, e.g. one written by writeInteger, makes
        // SharedPreferences throw ClassCastException.
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String readString(Context context, String key, String defValue) {
        // defValue is returned only when the key is absent. writeString with a null value removes
        // the key, so a later read gets defValue.
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * For the same name, getSharedPreferences returns the same instance within a process, so every
     * helper here shares one in-memory copy.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    /**
     * Each call creates a new editor, so values put on one editor are not seen through another
     * until it is committed.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}
