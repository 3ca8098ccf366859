/*
 * Static wrappers over one private SharedPreferences file named by FILE_NAME; every getter and
 * setter opens that file by name through the given Context.
 */
package com.app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有设置保存在同一个SharedPreferences文件中
 */
public class SPUtils {
    private static final String FILE_NAME = "pineapple";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns an empty string when the key has never been written.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        getSP(context).edit().putString(key, value).apply();
    }

    /**
     * The caller's default is returned when the key is absent; reading a key that was stored with
     * another type throws ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }
}
