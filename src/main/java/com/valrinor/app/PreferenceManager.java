/*
 * Static helpers that read and write strings in one private SharedPreferences file named after the
 * package. setString applies the change asynchronously, and getString returns an empty string for
 * a missing key.
 */
package com.valrinor.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.valrinor.app", Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
