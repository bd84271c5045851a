/*
 * Checks, under Robolectric, the consent screen UserAgreeActivity and the exit manager. One test
 * drives focus and clicks to swap the agreement and privacy texts and to walk the tick box through
 * its four drawables. Another shows that agreeing needs the tick, then saves the "agree"
 * preference, starts MainActivity and finishes. It also shows that a later launch with that
 * preference set goes straight on. The last test opens two activities of different classes and
 * shows that AppExitManager's exit finishes both.
 */
package com.jy.app.store.tv.xx_tb_rjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.app.store.tv.xx_tb_rjb.activity.MainActivity;
import com.jy.app.store.tv.xx_tb_rjb.activity.UserAgreeActivity;
import com.mj.tv.appstore.activity.TurnDialogActivity;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.appstore.util.AppExitManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConsentTest extends AppTestBase {

    /**
     * Reads back the resource id that the tick box's current drawable was made from, so the
     * assertions compare R.drawable ids and not drawable objects.
     */
    private static int icon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_select)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void linksSwitchTheTextAndTheBoxShowsFourStates() {
        UserAgreeActivity activity = Robolectric.buildActivity(UserAgreeActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        TextView content = activity.findViewById(R.id.tv_content);
        assertEquals("用户协议", title.getText().toString());
        assertTrue(content.getText().toString().contains("欢迎使用本应用"));
        // Focus alone is enough to swap the title and text, and the click two steps on swaps them
        // back, so both focus and click must keep driving the switch.
        activity.findViewById(R.id.tv_privacy_policy).requestFocus();
        assertEquals("隱私政策", title.getText().toString());
        assertTrue(content.getText().toString().contains("我们重视您的隐私"));
        activity.findViewById(R.id.tv_user_agreement).performClick();
        assertTrue(content.getText().toString().contains("欢迎使用本应用"));

        // The four states are: unticked and focused, ticked and focused, ticked and unfocused, and
        // unticked and unfocused. Moving focus to the privacy link drops only the focus variant
        // and keeps the tick.
        activity.findViewById(R.id.iv_select).requestFocus();
        assertEquals(R.drawable.icon_xb_no_gou_focus, icon(activity));
        activity.findViewById(R.id.iv_select).performClick();
        assertEquals(R.drawable.icon_xb_gou_focus, icon(activity));
        activity.findViewById(R.id.tv_privacy_policy).requestFocus();
        assertEquals(R.drawable.icon_xb_gou, icon(activity));
        // The box must be focused again before the click that clears the tick, so that the last
        // assertion sees the plain unticked drawable once focus leaves.
        activity.findViewById(R.id.iv_select).requestFocus();
        activity.findViewById(R.id.iv_select).performClick();
        activity.findViewById(R.id.tv_privacy_policy).requestFocus();
        assertEquals(R.drawable.icon_xb_no_gou, icon(activity));
    }

    @Test
    public void agreeNeedsTheTickThenSavesAndOpensMain() {
        UserAgreeActivity activity = Robolectric.buildActivity(UserAgreeActivity.class).setup().get();
        // Focus starts elsewhere so that the isFocused check below proves a refused agree moves
        // focus onto the tick box.
        activity.findViewById(R.id.tv_privacy_policy).requestFocus();
        activity.findViewById(R.id.btn_agree).performClick();
        assertEquals("请勾选用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.iv_select).isFocused());
        // A refused agree starts nothing, so no MainActivity intent is queued.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.iv_select).performClick();
        activity.findViewById(R.id.btn_agree).performClick();
        // The default passed here is false, so reading true proves that the agree click wrote the
        // preference.
        assertEquals(true, SharedPreferencesUtils.getParam(activity, "agree", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh consent screen built while "agree" is still saved in this test's preferences
        // starts MainActivity and finishes during setup, without any click.
        UserAgreeActivity again = Robolectric.buildActivity(UserAgreeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void exitFinishesEveryOpenActivity() {
        Activity consent = Robolectric.buildActivity(UserAgreeActivity.class).setup().get();
        // TurnDialogActivity is given a pageType extra; "rule" opens it as the rules page.
        Activity dialog = Robolectric.buildActivity(TurnDialogActivity.class,
                new Intent().putExtra("pageType", "rule")).setup().get();
        // Passes only if one exit call reaches activities of both classes.
        AppExitManager.getInstance().exit();
        assertTrue(consent.isFinishing());
        assertTrue(dialog.isFinishing());
    }
}
