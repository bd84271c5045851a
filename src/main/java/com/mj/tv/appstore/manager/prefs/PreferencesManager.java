/*
 * Reads the sign-in session from the shared preferences under AUTHORITY, the key TaskUtils writes
 * after sign-in.
 */
package com.mj.tv.appstore.manager.prefs;

import android.content.Context;

import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;

/**
 * The session kept by TaskUtils.authorityThread().
 */
public class PreferencesManager {

    public static final String AUTHORITY = "authority";
    private final Context context;

    public PreferencesManager(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty string, not null, when nothing is stored, because the String default
     * selects getString.
     */
    public String getAuthority() {
        return (String) SharedPreferencesUtils.getParam(context, AUTHORITY, "");
    }
}
