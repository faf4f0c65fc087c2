/*
 * Stores and reads single values in the app's private preference file, choosing the typed setter
 * or getter from the runtime class of the value or of the default.
 */
package com.by.happydogup.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences; the type of the default tells the type of the value.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Anything other than Integer or Long is cast to String, so a Boolean or any other
            // type throws ClassCastException here.
            editor.putString(key, (String) object);
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, null included, is read as a String; a key stored under another type
        // makes SharedPreferences throw ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }
}
