/*
 * Each test starts a fresh MjServer and uses the fixed device id. Teardown resets ConfigUtils'
 * changed entries, destroys the main screen, waits for the user centre's query threads, stops the
 * server and resets Glide. startMain and showTab reach MainActivity's tabs through the ids 2184 +
 * i. waitFor idles the main looper between checks, because posted UI work such as the tab-building
 * runnable only runs when the looper is idled.
 */
package com.jy.app.store.tv.xx_tb_rjb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bumptech.glide.Glide;
import com.jy.app.store.tv.xx_tb_rjb.activity.MainActivity;
import com.mj.server.MjServer;
import com.mj.tv.xx_tb_rjb.utils.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Runs the app against the server replacement: each test starts one, signed in as one device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MjServer server;
    /**
     * Kept so teardown can destroy the screen startMain built; null when a test never called
     * startMain.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Set by showTab once the user centre page was requested, so teardown knows to wait.
     */
    private boolean userCentreShown;

    @Before
    public void startServer() throws Exception {
        server = MjServer.start();
        // The same id in every test, so the server always sees one device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() throws Exception {
        // Tests may change these config entries; resetting them keeps the next test on the default
        // channel and a non-free build.
        ConfigUtils.CHANNEL[1] = "ShaFa";
        ConfigUtils.ISFREE[1] = false;
        if (mainController != null) {
            // Running the activity through destroy removes it from AppExitManager before the next
            // test.
            mainController.pause().stop().destroy();
        }
        if (userCentreShown) {
            // The user centre's query threads end within 2 s; they share a static field with the
            // next test's user centre.
            Thread.sleep(2500);
        }
        server.stop();
        // tearDown is not public, so reflection calls it; this clears Glide's singleton before the
        // next test.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Idles the main looper until the condition holds, 15 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean holds;
            try {
                // A condition that throws, for example on a view not yet built, counts as not
                // holding.
                holds = condition.call();
            } catch (RuntimeException e) {
                holds = false;
            }
            if (Boolean.TRUE.equals(holds)) {
                return;
            }
            // Fails after 15 s. The check follows a poll, so the condition always gets one more
            // try.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets background threads such as sign-in make progress.
            Thread.sleep(20);
        }
    }

    /** The main screen once signed in, with its tabs built. */
    protected MainActivity startMain() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        // Tab 0 has id 2184, so once it exists initTabs has run after sign-in.
        waitFor(() -> main.findViewById(2184) != null);
        return main;
    }

    /** Focuses tab i and waits for its page's view. */
    protected View showTab(MainActivity main, int i, int pageViewId) throws Exception {
        // The |= keeps the flag set once any call has asked for the user centre.
        userCentreShown |= pageViewId == R.id.ll_user_center_bg;
        // Focus runs the tab's listener, which commits the page; waitFor then idles until the
        // page's view exists.
        main.findViewById(2184 + i).requestFocus();
        waitFor(() -> main.findViewById(pageViewId) != null);
        return main.findViewById(pageViewId);
    }
}
