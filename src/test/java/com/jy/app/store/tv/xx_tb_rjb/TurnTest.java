/*
 * Drives MainActivity's turntable tab (tab 3). Each test seeds the server with one prize level of
 * weight 1 and a draw count, and waits for the counter to show it. Clicking the pointer uses a
 * draw and starts a TurnDialogActivity "click" page, and once the draw's GIF ends the outcome is
 * shown. A no-prize toast closes the click page, a prize opens a "winning" page, and with no draws
 * left the pointer opens a "null_num" page. A paid result from the payment stub makes the tab
 * reload its count, and a GIF that never loads still ends the draw.
 */
package com.jy.app.store.tv.xx_tb_rjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.gson.JsonParser;
import com.jy.app.store.tv.xx_tb_rjb.activity.MainActivity;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.server.MjServer;
import com.mj.tv.appstore.activity.TurnDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TurnTest extends AppTestBase {

    /** The GIF's length in milliseconds. */
    private static final long GIF_LENGTH = MjServer.GIF_FRAMES * MjServer.GIF_DELAY * 10;

    /**
     * Both are set by showTurntable; draw and every assertion on the counter need it to have run
     * first.
     */
    private MainActivity main;
    private TextView remaining;

    /**
     * A single prize of weight 1 makes every draw land on prizeLevel. lotteryNum sets the draws,
     * and the method returns only once the counter shows that number.
     */
    private void showTurntable(String prizeLevel, int draws) throws Exception {
        server.data.add("prizes", JsonParser.parseString("[{\"level\": \"" + prizeLevel + "\", \"weight\": 1}]"));
        server.data.addProperty("lotteryNum", draws);
        main = startMain();
        showTab(main, 3, R.id.fragment_turn_llayout_bg);
        remaining = main.findViewById(R.id.tv_turn_lottery_num);
        waitFor(() -> remaining.getText().toString().equals("" + draws));
    }

    /** Clicks the pointer, opens the click page it starts and waits for the draw's GIF. */
    private TurnDialogActivity draw() throws Exception {
        main.findViewById(R.id.iv_pointer_image).performClick();
        Intent click = shadowOf(main).getNextStartedActivity();
        assertEquals("click", click.getStringExtra("pageType"));
        TurnDialogActivity page = Robolectric.buildActivity(TurnDialogActivity.class, click).setup().get();
        // The draw has begun animating once Glide has put a GifDrawable into the turntable image.
        waitFor(() -> ((ImageView) main.findViewById(R.id.iv_turn_turn)).getDrawable() instanceof GifDrawable);
        return page;
    }

    @Test
    public void noPrizeIsToldWhenTheGifEnds() throws Exception {
        // Level "7" leads to the no-prize toast in these tests.
        showTurntable("7", 3);
        TurnDialogActivity page = draw();
        // One draw takes one from the counter at once, so 3 becomes 2 before the GIF ends.
        assertEquals("2", remaining.getText().toString());
        // Showing the GIF may have moved the clock on by its cross-fade (300 ms) at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GIF_LENGTH - 500));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // These 500 ms bring the idle total to GIF_LENGTH, past the GIF's end, so the toast has
        // appeared and the click page is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("抱歉，未中奖，再接再厉！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aGifThatCannotBeHadStillEndsTheDraw() throws Exception {
        showTurntable("7", 3);
        main.findViewById(R.id.iv_pointer_image).performClick();
        Intent click = shadowOf(main).getNextStartedActivity();
        // With the main looper left alone, the draw's answer waits on it; then the server goes.
        for (int i = 0; i < 500 && server.users.get("MJ00001").draws == 3; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(500);
        // The server is stopped before the click page is built, so the GIF cannot be fetched; the
        // draw must still end with the no-prize toast.
        server.stop();
        TurnDialogActivity page = Robolectric.buildActivity(TurnDialogActivity.class, click).setup().get();
        waitFor(() -> "抱歉，未中奖，再接再厉！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void rulesThenAPrizeThenNoDrawsLeft() throws Exception {
        // Level "1" with a single draw: the rule button's page is only checked by its pageType and
        // never built.
        showTurntable("1", 1);
        main.findViewById(R.id.iv_turn_rule_btn).performClick();
        assertEquals("rule", shadowOf(main).getNextStartedActivity().getStringExtra("pageType"));

        draw();
        // Idling 50 ms past the GIF's length lets the draw's end start the winning page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GIF_LENGTH + 50));
        Intent winning = shadowOf(main).getNextStartedActivity();
        assertEquals("winning", winning.getStringExtra("pageType"));
        assertEquals("1", winning.getStringExtra("prize_level"));
        assertEquals(server.base + "pic/prize_1.png", winning.getStringExtra("prize_img_url"));
        // Building the winning page makes it fetch the prize image that the intent names, which
        // server.served then shows.
        Robolectric.buildActivity(TurnDialogActivity.class, winning).setup();
        waitFor(() -> server.served.contains("pic/prize_1.png"));

        // The only draw is used up, so the pointer now opens the "null_num" page.
        main.findViewById(R.id.iv_pointer_image).performClick();
        Intent nullNum = shadowOf(main).getNextStartedActivity();
        assertEquals("null_num", nullNum.getStringExtra("pageType"));
        assertTrue(nullNum.getBooleanExtra("isFree", false));
    }

    @Test
    public void aPaidResultReloadsTheDraws() throws Exception {
        showTurntable("7", 3);
        main.findViewById(R.id.iv_turn_get_num_btn).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Payment_V2_Activity.class.getName(), pay.intent.getComponent().getClassName());
        // The new count is set on the server before paying, so the reload after the paid result
        // can only show 9 if it asks the server again.
        server.users.get("MJ00001").draws = 9;
        // Makes the stub finish with result code 1; the finally block puts the static flag back so
        // later tests get the unpaid answer again.
        Payment_V2_Activity.answerPaid(true);
        try {
            Activity payment = Robolectric.buildActivity(Payment_V2_Activity.class, pay.intent).setup().get();
            // Hands the stub's result code to main as an activity result for the payment intent it
            // started.
            shadowOf(main).receiveResult(pay.intent, shadowOf(payment).getResultCode(), null);
        } finally {
            Payment_V2_Activity.answerPaid(false);
        }
        waitFor(() -> remaining.getText().toString().equals("9"));
    }
}
