/*
 * Covers MainActivity's startup and its tab pages. Starting signs in to the test server, which
 * creates user MJ00001 and stores a session in PreferencesManager. The course fragment gets that
 * session under "authority" and the turntable fragment under "JSESSIONID". The second test shows
 * the build's channel, apk type, free flag and device id reported to the server and kept in shared
 * preferences, and the free tab's fragment getting its 30-day deadline, user id and channel as
 * arguments.
 */
package com.jy.app.store.tv.xx_tb_rjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.TextView;

import com.jy.app.store.tv.xx_tb_rjb.activity.MainActivity;
import com.mj.server.MjServer;
import com.mj.tv.appstore.activity.fragment.CourseFragment_V2;
import com.mj.tv.appstore.activity.fragment.FreeChannelApkFrament;
import com.mj.tv.appstore.activity.fragment.TurnFragment;
import com.mj.tv.appstore.manager.prefs.PreferencesManager;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.xx_tb_rjb.utils.ConfigUtils;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    /**
     * Returns whatever fragment currently fills main_content, through the framework
     * FragmentManager used by android.app.Fragment.
     */
    private static Fragment page(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void signsInThenEachTabShowsItsPage() throws Exception {
        MainActivity main = startMain();
        assertEquals(4, ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildCount());
        assertEquals("语文同步", ((TextView) main.findViewById(2184)).getText().toString());
        // The course page appears only after sign-in completes, so the test waits instead of
        // asserting at once.
        waitFor(() -> page(main) instanceof CourseFragment_V2);
        String session = new PreferencesManager(main).getAuthority();
        // Takes the first of the server's users, which holds only while startup has created
        // exactly one.
        assertEquals("MJ00001", server.users.values().iterator().next().uCode);
        assertEquals(session, page(main).getArguments().getString("authority"));

        // Tab 3 hands over the same session, but under the key "JSESSIONID".
        showTab(main, 3, R.id.fragment_turn_llayout_bg);
        assertTrue(page(main) instanceof TurnFragment);
        assertEquals(session, page(main).getArguments().getString("JSESSIONID"));
    }

    @Test
    public void theBuildsConfigIsReportedAndSetsThePages() throws Exception {
        // The free flag reaches the server as the string "true", as the assertions below show.
        ConfigUtils.ISFREE[1] = true;
        MainActivity main = startMain();
        MjServer.User user = server.users.get("MJ00001");
        assertEquals("ShaFa", user.channel);
        assertEquals("xx_tb_rjb", user.apkType);
        assertEquals("true", user.isFree);
        assertEquals("device-1", user.deviceId);
        assertEquals("ShaFa", SharedPreferencesUtils.getParam(main, "channel_type", ""));
        assertEquals("xx_tb_rjb", SharedPreferencesUtils.getParam(main, "apk_type", ""));
        assertEquals(main.getPackageName(), SharedPreferencesUtils.getParam(main, "packageName", ""));

        showTab(main, 4, R.id.free_channel_apk_llayout_bg);
        assertTrue(page(main) instanceof FreeChannelApkFrament);
        // The deadline of 30 matches the 30-day trial period that FreeTrialTest checks.
        assertEquals(30, page(main).getArguments().getInt("deadline"));
        assertEquals("MJ00001", page(main).getArguments().getString("userId"));
        assertEquals("ShaFa", page(main).getArguments().getString("channelType"));
    }
}
