/*
 * Tests MainActivity's user centre tab (tab 2). The page shows the user id with a red span, the
 * unbound layout with a bind image for MJ00001, and three products whose click opens payment with
 * the page's orderFrom and the position as "number". It polls the server's "user" path in bursts
 * until a phone is bound, then shows that number masked. Other tests show a fresh sign-in when the
 * stored session is unknown or was never obtained, a short number shown whole, and the Fun
 * channel's login button sending the stub account to the server.
 */
package com.jy.app.store.tv.xx_tb_rjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.funshion.sdk.api.FunSdkHelper;
import com.funshion.sdk.api.UserAccount;
import com.jy.app.store.tv.xx_tb_rjb.activity.MainActivity;
import com.mj.tv.appstore.manager.prefs.PreferencesManager;
import com.mj.tv.xx_tb_rjb.utils.ConfigUtils;

import org.junit.Test;

import java.util.Collections;

public class UserCenterTest extends AppTestBase {

    private static TextView text(MainActivity main, int id) {
        return main.findViewById(id);
    }

    /**
     * Counts the requests for the "user" path in server.served, which is how the test measures the
     * user centre's polling.
     */
    private int polls() {
        return Collections.frequency(server.served, "user");
    }

    /** Idles the main looper until the time given. */
    private static void idleUntil(long time) throws Exception {
        waitFor(() -> System.currentTimeMillis() >= time);
    }

    @Test
    public void showsTheUserAndProductsThenPollsUntilThePhoneIsBound() throws Exception {
        MainActivity main = startMain();
        long start = System.currentTimeMillis();
        showTab(main, 2, R.id.ll_user_center_bg);
        // The page's query waits its 2 s off the main thread.
        assertTrue(System.currentTimeMillis() - start < 1900);
        waitFor(() -> text(main, R.id.user_center_userId_tv).getText().toString().equals("用户ID：1（联系客服时请提供）"));
        long shown = System.currentTimeMillis();
        Spanned userId = (Spanned) text(main, R.id.user_center_userId_tv).getText();
        // 0xFFFF0000 is opaque red in ARGB; the check reads the first foreground span over the
        // whole id text.
        assertEquals(0xFFFF0000, userId.getSpans(0, userId.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_center_no_bind_phone_lLayout).getVisibility());
        // The bind image is fetched by the user's code, here MJ00001.
        waitFor(() -> server.served.contains("pic/bind_MJ00001.png"));

        GridView products = main.findViewById(R.id.user_center_product_gv);
        waitFor(() -> products.getAdapter().getCount() == 3);
        assertEquals(server.base + "pic/product_365_setprice.png", products.getAdapter().getItem(2));
        products.performItemClick(null, 2, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent payment = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("userCenterPage", payment.getStringExtra("orderFrom"));
        // The "number" extra carries the clicked position, 2, whose product is the 365-day one.
        assertEquals(2, payment.getIntExtra("number", -1));

        // The query polls in 2 s bursts, 5 s apart: none between the second burst and the third.
        idleUntil(shown + 7500);
        int polls = polls();
        idleUntil(shown + 9500);
        assertEquals(polls, polls());

        // The next poll finds the bound phone. The number is masked to its first three and last
        // four digits, and the bind image is hidden.
        server.users.get("MJ00001").phone = "13812345678";
        waitFor(() -> main.findViewById(R.id.user_center_bind_phone_lLayout).getVisibility() == View.VISIBLE);
        assertEquals("手机号码为：138****5678", text(main, R.id.user_center_bind_phone_tv_phone).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.user_center_bind_phone_iv).getVisibility());
    }

    @Test
    public void anUnknownSessionSignsInAgain() throws Exception {
        MainActivity main = startMain();
        String session = new PreferencesManager(main).getAuthority();
        // Clearing the server's sessions makes the stored one unknown, so the user centre must
        // sign in again and store a different session.
        server.sessions.clear();
        showTab(main, 2, R.id.ll_user_center_bg);
        waitFor(() -> text(main, R.id.user_center_userId_tv).getText().toString().startsWith("用户ID：1"));
        assertNotEquals(session, new PreferencesManager(main).getAuthority());
    }

    @Test
    public void withNoSessionTheUserCentreSignsIn() throws Exception {
        System.setProperty("mj.server", "http://127.0.0.1:1/");
        MainActivity main = startMain();
        System.setProperty("mj.server", server.base);
        showTab(main, 2, R.id.ll_user_center_bg);
        waitFor(() -> text(main, R.id.user_center_userId_tv).getText().toString().startsWith("用户ID：1"));
    }

    @Test
    public void aShortBoundNumberIsShownWhole() throws Exception {
        MainActivity main = startMain();
        // An eight-digit number is shown unmasked, unlike the eleven-digit number in the polling
        // test.
        server.users.get("MJ00001").phone = "12345678";
        showTab(main, 2, R.id.ll_user_center_bg);
        waitFor(() -> text(main, R.id.user_center_bind_phone_tv_phone).getText().toString().equals("手机号码为：12345678"));
    }

    @Test
    public void funTvLoginSendsTheAccountToTheServer() throws Exception {
        // On the "Fun" channel the login button is visible. The stub's default account answers the
        // login, and the server stores it as "userName/loginId".
        ConfigUtils.CHANNEL[1] = "Fun";
        FunSdkHelper.setDefAccount(new UserAccount("funUser", "fun-id", "secret"));
        try {
            MainActivity main = startMain();
            showTab(main, 2, R.id.ll_user_center_bg);
            View login = main.findViewById(R.id.user_center_funlogin);
            assertEquals(View.VISIBLE, login.getVisibility());
            login.performClick();
            waitFor(() -> "funUser/fun-id".equals(server.users.get("MJ00001").funAccount));
        } finally {
            // Clears the stub's static account so other tests see the login fail.
            FunSdkHelper.setDefAccount(null);
        }
    }
}
