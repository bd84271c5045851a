/*
 * Stores a boolean under the given key through SharedPreferencesUtils, in the app's shared
 * preferences file.
 */
package com.mj.tv.appstore.manager.prefs;

import android.content.Context;

import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;

public class PreferenceHelper {

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferencesUtils.setParam(context, key, value);
    }
}
