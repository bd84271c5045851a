/*
 * Runs the free-trial tab (tab 4, shown when ISFREE[1] is true) from empty input through to a
 * verified phone. The page rejects an empty phone and then an empty code, hides its error line
 * once a code is sent, and rejects a wrong code. It accepts the code that server.codes recorded
 * for the number and shows a period running from today to 30 days on. The user centre then shows
 * the masked phone, the end date and the trial product name, and 29 is stored as the days left.
 */
package com.jy.app.store.tv.xx_tb_rjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jy.app.store.tv.xx_tb_rjb.activity.MainActivity;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.appstore.utils.DateUtils;
import com.mj.tv.xx_tb_rjb.utils.ConfigUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class FreeTrialTest extends AppTestBase {

    @Test
    public void aVerifiedPhoneGetsTheTrialDays() throws Exception {
        // Makes this build free, so tab 4 opens the trial page that showTab waits for.
        ConfigUtils.ISFREE[1] = true;
        MainActivity main = startMain();
        showTab(main, 4, R.id.free_channel_apk_llayout_bg);
        EditText phone = main.findViewById(R.id.free_channel_apk_phoneNum);
        EditText code = main.findViewById(R.id.free_channel_apk_vCodeNum);
        TextView error = main.findViewById(R.id.free_channel_apk_error);
        View send = main.findViewById(R.id.free_channel_apk_sendCode_tv);
        View ok = main.findViewById(R.id.free_channel_apk_ok_tv);

        send.performClick();
        assertEquals("手机号码为空!", error.getText().toString());
        phone.setText("13812345678");
        ok.performClick();
        assertEquals("验证码为空!", error.getText().toString());
        send.performClick();
        // With a phone number present, sending hides the error line before the server answers; the
        // toast then confirms the send.
        assertEquals(View.GONE, error.getVisibility());
        waitFor(() -> "1000---验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the code it sent to each number, so the test can read the right one.
        String sent = server.codes.get("13812345678");

        // Chooses a code that cannot match: "1111" when the real code is "0000", and "0000"
        // otherwise.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        ok.performClick();
        waitFor(() -> "3001---验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(sent);
        ok.performClick();
        View verified = main.findViewById(R.id.free_channel_apk_verify_ok_llayout);
        waitFor(() -> verified.getVisibility() == View.VISIBLE);
        // The end date is today plus 30 days in yyyy-MM-dd form. The message must hold today's
        // date after "【" and this end date after "--- ".
        String end = DateUtils.formatToString(DateUtils.addDays(new Date(), 30), "yyyy-MM-dd");
        String message = ((TextView) main.findViewById(R.id.free_channel_apk_verify_ok_tv)).getText().toString();
        assertTrue(message, message.contains("【" + DateUtils.formatToString(new Date(), "yyyy-MM-dd")));
        assertTrue(message, message.contains("--- " + end));

        showTab(main, 2, R.id.ll_user_center_bg);
        TextView bound = main.findViewById(R.id.user_center_bind_phone_tv_phone);
        waitFor(() -> bound.getText().toString().equals("手机号码为：138****5678"));
        assertTrue(((TextView) main.findViewById(R.id.user_center_mytime_tv)).getText().toString().startsWith("到期时间：" + end));
        assertEquals("产品名称：免费体验", ((TextView) main.findViewById(R.id.user_center_productName_tv)).getText().toString());
        // The saved day count is 29, one below the 30 days added to today for the end date shown.
        assertEquals(29, SharedPreferencesUtils.getParam(main, "days", 0));
    }
}
