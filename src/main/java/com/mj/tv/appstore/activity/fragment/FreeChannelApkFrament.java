/*
 * Binds a phone number to the user in two steps: first it requests a verification code for the
 * number, then it submits the number with that code. Both requests run on worker threads that post
 * the JSON reply to the handler as what 1 (code sent) or what 2 (verification), where the result
 * is shown as a toast. A resultCode of "3000" on verification swaps the phone form for a success
 * panel showing a validity period of deadline days from now. A shared focus listener highlights
 * the two text buttons.
 */
package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.sdk.manager.MJsdkManager;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeChannelApkFrament extends BaseFragment {

    private LinearLayout bgLlayout;
    private LinearLayout phoneLlayout;
    private EditText phoneNumET;
    private EditText vCodeNumET;
    private TextView sendVCodeTv;
    private TextView errorTv;
    private TextView okBtnTv;
    private LinearLayout verifyOkLlayout;
    private TextView successMsgTv;

    /**
     * Days added to the current time for the end of the validity period shown on success; it is
     * also sent as the "deadline" parameter. With the default of 0, the end time equals the start
     * time.
     */
    private Integer deadline = 0;
    private String userId = "";
    private String apkType = "";
    private String channelType = "";

    @Override
    protected int setContentView() {
        return R.layout.activity_free_channel_apk;
    }

    @Override
    protected void lazyLoad(View view) {
        // Without arguments the defaults above stay, so the requests send empty userId, apkType
        // and channelType.
        if (this.getArguments() != null) {
            deadline = this.getArguments().getInt("deadline");
            userId = this.getArguments().getString("userId");
            apkType = this.getArguments().getString("apkType");
            channelType = this.getArguments().getString("channelType");
        }

        bgLlayout = (LinearLayout) view.findViewById(R.id.free_channel_apk_llayout_bg);
        phoneLlayout = (LinearLayout) view.findViewById(R.id.free_channel_apk_phoneNum_llayout);
        phoneNumET = (EditText) view.findViewById(R.id.free_channel_apk_phoneNum);
        vCodeNumET = (EditText) view.findViewById(R.id.free_channel_apk_vCodeNum);
        sendVCodeTv = (TextView) view.findViewById(R.id.free_channel_apk_sendCode_tv);
        errorTv = (TextView) view.findViewById(R.id.free_channel_apk_error);
        okBtnTv = (TextView) view.findViewById(R.id.free_channel_apk_ok_tv);
        verifyOkLlayout = (LinearLayout) view.findViewById(R.id.free_channel_apk_verify_ok_llayout);
        successMsgTv = (TextView) view.findViewById(R.id.free_channel_apk_verify_ok_tv);

        // Only these two apkType values change the background; any other keeps the layout's own.
        if (TextUtils.equals("yey_yy", apkType)) {
            bgLlayout.setBackgroundResource(R.drawable.yey_yy_bg);
        } else if (TextUtils.equals("xx_tb_rjb", apkType)) {
            bgLlayout.setBackgroundResource(R.drawable.xx_tb_bj);
        }

        // One listener class serves both buttons, swapping the background on focus changes.
        sendVCodeTv.setOnFocusChangeListener(new okBtnTvOnfocus());
        okBtnTv.setOnFocusChangeListener(new okBtnTvOnfocus());

        sendVCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeBtnClick();
            }
        });

        okBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyBtnClick();
            }
        });
    }

    public void sendCodeBtnClick() {
        String phoneNumString = phoneNumET.getText().toString();

        // Only emptiness is checked; the number is sent as typed.
        if (TextUtils.isEmpty(phoneNumString)) {
            showError("手机号码为空!");
        } else {
            hideError();
            sendVCode(phoneNumString);
        }
    }

    /**
     * The phone number is checked before the code, so only the first missing field is reported.
     */
    public void verifyBtnClick() {
        String phoneNumString = phoneNumET.getText().toString();
        if (TextUtils.isEmpty(phoneNumString)) {
            showError("手机号码为空!");
        } else {
            String vCodeNumString = vCodeNumET.getText().toString();
            if (TextUtils.isEmpty(vCodeNumString)) {
                showError("验证码为空!");
            } else {
                hideError();
                verifyPhoneNum(phoneNumString, vCodeNumString);
            }
        }
    }

    public void showError(String message) {
        errorTv.setText(message);
        errorTv.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        errorTv.setText("");
        errorTv.setVisibility(View.GONE);
    }

    public void sendVCode(final String phoneNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // "2" is passed as the second argument here, matching the operatetype sent on
                // verification.
                String vCodeResult = MJsdkManager.sendVCode(userId, "2", phoneNum);
                handler.sendMessage(handler.obtainMessage(1, vCodeResult));
            }
        }).start();
    }

    public void sendVCodeBack(String result) {
        if (!TextUtils.isEmpty(result)) {
            Log.i("TAG", "sendVCodeBack" + result);
            try {
                // getString throws if resultCode or resultMsg is missing. That case is caught and
                // only logged, so no toast appears.
                JSONObject jsonObject = new JSONObject(result);
                String resultCode = jsonObject.getString("resultCode");
                String resultMsg = jsonObject.getString("resultMsg");

                Log.i("TAG", "sendVCodeBack" + resultCode + "/" + resultMsg);
                Toast.makeText(getContext(), resultCode + "---" + resultMsg, Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void verifyPhoneNum(final String phoneNum, final String vCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 密码为手机号后8位
                String password = phoneNum.substring(Math.max(0, phoneNum.length() - 8));

                // The password above keeps the last eight characters, e.g. 13812345678 gives
                // 12345678. A number of eight characters or fewer is used whole, since Math.max
                // clamps the start at 0.
                Map<String, String> params = new HashMap<>();

                params.put("userId", userId);
                params.put("mobilephone", phoneNum);
                params.put("password", password);
                params.put("verifyCode", vCode);
                params.put("operatetype", "2");
                params.put("apkType", apkType);
                params.put("channelType", channelType);
                params.put("authType", "bind");
                // Sent as text, e.g. deadline 30 becomes "30".
                params.put("deadline", String.valueOf(deadline));

                String vResult = MJsdkManager.verifyPhoneNum(params);

                handler.sendMessage(handler.obtainMessage(2, vResult));
            }
        }).start();
    }

    /**
     * Runs on the looper of the thread that created the fragment, so the reply handlers called
     * from here may touch views. The what values match the two worker threads.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    String vCoderesult = (String) msg.obj;
                    sendVCodeBack(vCoderesult);
                    break;
                case 2:
                    String vResult = (String) msg.obj;
                    verifyPhoneNumBack(vResult);
                    break;
                default:
                    break;
            }
        }
    };

    public void verifyPhoneNumBack(String result) {
        if (!TextUtils.isEmpty(result)) {
            Log.i("TAG", "verifyPhoneNumBack" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String resultCode = jsonObject.getString("resultCode");
                String resultMsg = jsonObject.getString("resultMsg");

                Log.i("TAG", "verifyPhoneNumBack" + resultCode + "/" + resultMsg);
                Toast.makeText(getContext(), resultCode + "---" + resultMsg, Toast.LENGTH_SHORT).show();

                // Only "3000" counts as success. Any other code is just toasted and the phone form
                // stays visible for another try.
                if (TextUtils.equals("3000", resultCode)) {
                    hideError();
                    phoneLlayout.setVisibility(View.GONE);
                    verifyOkLlayout.setVisibility(View.VISIBLE);

                    // The period runs from now to now plus deadline days, e.g. deadline 30 ends 30
                    // days after the start time, formatted with seconds.
                    String start_time = DateUtils.formatToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    String end_time = DateUtils.formatToString(DateUtils.addDays(new Date(), deadline),
                            "yyyy-MM-dd HH:mm:ss");

                    successMsgTv
                            .setText("验证成功，获得1个月的免费体验！！【" + start_time + "--- " + end_time + "】，同时绑定的手机号码对于的密码为手机后8位数字");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives a focused button the white_light_10 drawable and makes it transparent again when it
     * loses focus.
     */
    private class okBtnTvOnfocus implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.white_light_10);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
