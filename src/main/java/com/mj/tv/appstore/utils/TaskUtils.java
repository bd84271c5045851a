/*
 * Signs in with the device's ANDROID_ID and the build's apk data through MJsdkManager. It stores
 * the reply's JSESSIONID under AUTHORITY and also stores userId, where PreferencesManager and
 * MainActivity read them later. The call blocks on the network, so callers run it off the UI
 * thread, as MainActivity does.
 */
package com.mj.tv.appstore.utils;

import android.content.Context;
import android.provider.Settings;

import com.mj.sdk.manager.MJsdkManager;
import com.mj.tv.appstore.manager.prefs.PreferencesManager;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.xx_tb_rjb.utils.ConfigUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskUtils {

    private final Context context;

    public TaskUtils(Context context) {
        this.context = context;
    }

    /**
     * Signs the device in on the caller's thread and keeps the session and the user's id.
     *
     * @return the session, or null when sign-in failed
     */
    public String authorityThread() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String result = MJsdkManager.authority(ConfigUtils.createApkData(), deviceId);
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // The session is saved before userId is read. A reply without userId therefore leaves
            // the new session stored while the method returns null.
            SharedPreferencesUtils.setParam(context, PreferencesManager.AUTHORITY, json.getString("JSESSIONID"));
            SharedPreferencesUtils.setParam(context, "userId", json.getString("userId"));
            return json.getString("JSESSIONID");
        } catch (JSONException e) {
            return null;
        }
    }
}
