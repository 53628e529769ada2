/*
 * Static helpers that read and write single int, long, String or boolean values in the
 * application's default SharedPreferences. Each call fetches the preferences from the application
 * context, so there is no state held here between calls.
 */
package com.velritia.eraser.tool.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velritia.eraser.tool.general.QuasatroApplication;

public class PrefWrapper {

    /**
     * Returns defaultValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException rather than return the default.
     */
    public static int get(String key, int defaultValue) {
        return PreferenceManager
                .getDefaultSharedPreferences(QuasatroApplication.get())
                .getInt(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        return PreferenceManager
                .getDefaultSharedPreferences(QuasatroApplication.get())
                .getLong(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return PreferenceManager
                .getDefaultSharedPreferences(QuasatroApplication.get())
                .getString(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        return PreferenceManager
                .getDefaultSharedPreferences(QuasatroApplication.get())
                .getBoolean(key, defaultValue);
    }

    /**
     * commit() writes the value synchronously on the calling thread and returns a success flag,
     * which is not checked here; the setters for long, String and boolean below do the same.
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(String key, int value) {
        SharedPreferences.Editor editor =
                PreferenceManager
                        .getDefaultSharedPreferences(QuasatroApplication.get())
                        .edit();
        editor.putInt(key, value);
        // The new value is visible to the matching get as soon as this call returns.
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(String key, long value) {
        SharedPreferences.Editor editor =
                PreferenceManager
                        .getDefaultSharedPreferences(QuasatroApplication.get())
                        .edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(String key, String value) {
        SharedPreferences.Editor editor =
                PreferenceManager
                        .getDefaultSharedPreferences(QuasatroApplication.get())
                        .edit();
        editor.putString(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(String key, boolean value) {
        SharedPreferences.Editor editor =
                PreferenceManager
                        .getDefaultSharedPreferences(QuasatroApplication.get())
                        .edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
