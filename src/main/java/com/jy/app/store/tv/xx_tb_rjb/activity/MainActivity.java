/*
 * Builds the app's main screen. onCreate saves the build's apk type, channel, package name and
 * screen size to the shared preferences. It then signs in on a worker thread through TaskUtils and
 * passes the session to the UI thread. There initTabs builds one course tab per topic group, then
 * the user centre, the turntable and, for free builds, a free-trial tab. addTab gives each page
 * its position, apk type and channel, and shows the page only when its tab gains focus. initTabs
 * has to wait for sign-in because every page's arguments carry the session.
 */
package com.jy.app.store.tv.xx_tb_rjb.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.app.store.tv.xx_tb_rjb.R;
import com.mj.tv.appstore.activity.BaseActivity;
import com.mj.tv.appstore.activity.fragment.CourseFragment_V2;
import com.mj.tv.appstore.activity.fragment.FreeChannelApkFrament;
import com.mj.tv.appstore.activity.fragment.TurnFragment;
import com.mj.tv.appstore.activity.fragment.UserCenterFragment_V2;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.appstore.pojo.Ztgroup;
import com.mj.tv.appstore.utils.TaskUtils;
import com.mj.tv.xx_tb_rjb.utils.ConfigUtils;

import java.util.Map;

/**
 * The main screen: signs the device in, then shows a row of tabs, one page each. Tab i has the id
 * 2184 + i, which each page gives as its up-focus target.
 */
public class MainActivity extends BaseActivity {

    /**
     * Holds the tab views. Its child count is the next tab's position, so tab order is the order
     * of the addTab calls.
     */
    private LinearLayout tabs;
    /**
     * Set in onCreate before the sign-in thread starts, so it is ready before addTab copies it
     * into any page's arguments.
     */
    private String apkType;
    private String channelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = (LinearLayout) findViewById(R.id.main_tabs);

        final Map<String, Object> apkData = ConfigUtils.createApkData();
        apkType = (String) apkData.get("apkType");
        channelType = (String) apkData.get("channel");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Other screens read these values back; VideoAuthActivity reads apk_type and channel_type
        // to query the user.
        SharedPreferencesUtils.setParam(this, "apk_type", apkType);
        SharedPreferencesUtils.setParam(this, "channel_type", channelType);
        SharedPreferencesUtils.setParam(this, "packageName", getPackageName());
        SharedPreferencesUtils.setParam(this, "tv_width", metrics.widthPixels);
        SharedPreferencesUtils.setParam(this, "tv_height", metrics.heightPixels);

        final TaskUtils taskUtils = new TaskUtils(this);
        // Sign-in is a blocking network call, so it runs off the UI thread. When sign-in fails the
        // session is null, and the tabs are still built with that null session.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String session = taskUtils.authorityThread();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because initTabs adds views.
                        initTabs(session, (Boolean) apkData.get("isFree"));
                    }
                });
            }
        }).start();
    }

    private void initTabs(String session, boolean isFree) {
        // ids and names are paired by index, so names needs at least as many entries as ids.
        String[] ids = getResources().getStringArray(R.array.ztgroup_ids);
        String[] names = getResources().getStringArray(R.array.ztgroup_names);
        for (int i = 0; i < ids.length; i++) {
            Bundle course = new Bundle();
            course.putString("gradeId", getString(R.string.grade_id));
            course.putSerializable("ztgroup", new Ztgroup(ids[i]));
            course.putString("authority", session);
            addTab(names[i], new CourseFragment_V2(), course);
        }
        Bundle user = new Bundle();
        user.putString("JSESSIONID", session);
        // Read as an Integer because the default is 0, which selects getInt.
        user.putInt("days", (Integer) SharedPreferencesUtils.getParam(this, "days", 0));
        addTab("个人中心", new UserCenterFragment_V2(), user);
        Bundle turn = new Bundle();
        turn.putString("JSESSIONID", session);
        addTab("大转盘", new TurnFragment(), turn);
        if (isFree) {
            Bundle free = new Bundle();
            free.putInt("deadline", 30);
            // The userId saved by TaskUtils.authorityThread during sign-in, or empty when none was
            // saved.
            free.putString("userId", (String) SharedPreferencesUtils.getParam(this, "userId", ""));
            addTab("免费体验", new FreeChannelApkFrament(), free);
        }
        // Focusing the first tab runs its focus listener, which shows its page, so the first page
        // appears without a key press. If there are no topic groups, child 0 is the user centre
        // tab.
        tabs.getChildAt(0).requestFocus();
    }

    private void addTab(String name, final Fragment page, Bundle args) {
        // Read before the tab is added: the first tab gets position 0 and id 2184, the second 1
        // and 2185.
        int position = tabs.getChildCount();
        args.putInt("position", position);
        args.putString("apkType", apkType);
        args.putString("channelType", channelType);
        page.setArguments(args);

        TextView tab = new TextView(this);
        tab.setId(2184 + position);
        tab.setText(name);
        tab.setTextSize(22);
        tab.setPadding(24, 12, 24, 12);
        tab.setFocusable(true);
        tab.setBackgroundResource(R.drawable.focus_selector);
        tab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isAdded stops a page that is already shown from being committed again. The
                // isDestroyed check skips the transaction once the activity's fragment manager is
                // gone.
                if (hasFocus && !page.isAdded() && !getFragmentManager().isDestroyed()) {
                    getFragmentManager().beginTransaction().replace(R.id.main_content, page).commit();
                }
            }
        });
        tabs.addView(tab);
    }
}
