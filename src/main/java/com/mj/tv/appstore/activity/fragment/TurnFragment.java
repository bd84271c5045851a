/*
 * Runs a prize-wheel screen: on lazy load it reads launch arguments and stored settings, sizes and
 * wires the buttons, then fetches the user's game state. Each SDK call runs on a new thread and
 * posts its JSON string to the fragment's Handler as message 1 (game info) or 3 (draw result), so
 * parsing and view updates happen on the Handler's thread. A spin starts when the pointer is
 * clicked: a waiting page opens, a draw is requested, its animated image plays on the wheel, and
 * message 2 then closes the waiting page and shows a toast or a winning page. Fields written while
 * parsing the draw result are read later by message 2, so that order matters. Buying more draws
 * goes through a payment screen whose result reloads the game state.
 */
package com.mj.tv.appstore.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.sdk.manager.MJsdkManager;
import com.mj.sdk.utils.Constans;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.TurnDialogActivity;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;

import org.json.JSONObject;

/**
 * 大转盘游戏
 */
public class TurnFragment extends BaseFragment {
    private ImageView ivRuleBtn, ivGetNumBtn, ivPointer, ivTurn;
    private TextView tvLotteryNum;
    private LinearLayout mTurnLlayoutbg;
    /**
     * Taken from the arguments and used only to offset the next-focus-up id of the three controls.
     */
    private int position = 0;
    /**
     * Session value passed to every SDK call and to the payment screen; stays null when no
     * arguments were given.
     */
    private String JSESSIONID;

    // 游戏入口参数
    private String apkType;//apk类型
    private String channelType;//渠道
    // 游戏信息返回参数
    private boolean isFree = false;
    /**
     * Boxed counters start at 0.
     */
    private Integer lotteryTotalNum = 0;
    /**
     * Until game info arrives this stays 0, so a pointer click opens the no-count page instead of
     * drawing.
     */
    private Integer lotteryRemainNum = 0;
    private String start_time;
    // 游戏结果返回参数
    private String prize_level;
    private Integer activityListId;
    private String dynamic_pic;
    private String static_pic;
    private String activityId;

    @Override
    protected int setContentView() {
        return R.layout.fragment_turn;
    }

    @Override
    protected void lazyLoad(View v) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, position stays 0 and JSESSIONID stays null.
            position = bundle.getInt("position");
            JSESSIONID = bundle.getString("JSESSIONID");
        }

        apkType = (String) SharedPreferencesUtils.getParam(mActivity, "apk_type", "");
        channelType = (String) SharedPreferencesUtils.getParam(mActivity, "channel_type", "");

        mTurnLlayoutbg = (LinearLayout) v.findViewById(R.id.fragment_turn_llayout_bg);

        //高分辨率下使用单独背景
        Integer tv_width = (Integer) SharedPreferencesUtils.getParam(mActivity, "tv_width", 1280);
        // Missing settings fall back to 1280x720, which keeps the layout's own background.
        Integer tv_height = (Integer) SharedPreferencesUtils.getParam(mActivity, "tv_height", 720);
        // Both sides must reach the threshold: 1920x1080 fails on width and keeps the default,
        // while 2048x1536 switches to the separate background.
        if (tv_width >= 2048 && tv_height >= 1536) {
            mTurnLlayoutbg.setBackgroundResource(R.drawable.turn_bg);
        }

        tvLotteryNum = (TextView) v.findViewById(R.id.tv_turn_lottery_num);
        ivRuleBtn = (ImageView) v.findViewById(R.id.iv_turn_rule_btn);
        ivGetNumBtn = (ImageView) v.findViewById(R.id.iv_turn_get_num_btn);

        // One LayoutParams instance is shared, so both buttons get the same size from the w_200
        // and h_100 dimension resources.
        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_200), (int) getResources().getDimension(R.dimen.h_100));
        ivRuleBtn.setLayoutParams(buttonParams);
        ivGetNumBtn.setLayoutParams(buttonParams);

        ivTurn = (ImageView) v.findViewById(R.id.iv_turn_turn);
        ivPointer = (ImageView) v.findViewById(R.id.iv_pointer_image);

        // 向上焦点指向 id 为 2184 + position 的视图
        ivRuleBtn.setNextFocusUpId(position + 2184);
        ivGetNumBtn.setNextFocusUpId(position + 2184);
        ivPointer.setNextFocusUpId(position + 2184);

        // Each view gets its own listener instance, but onClick picks the action by view id, so
        // the three are interchangeable.
        ivRuleBtn.setOnClickListener(new ivBtnClickListener());
        ivGetNumBtn.setOnClickListener(new ivBtnClickListener());
        ivPointer.setOnClickListener(new ivBtnClickListener());

        // Swaps the pointer image between the focused and unfocused drawables; visibility is
        // forced back to VISIBLE on every focus change.
        ivPointer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ivPointer.setVisibility(View.VISIBLE);
                if (!hasFocus) {
                    Glide.with(mActivity).load(R.drawable.turn_pointer_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivPointer);
                } else {
                    Glide.with(mActivity).load(R.drawable.turn_pointer_default_focus).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivPointer);
                }
            }
        });
        // First load of game state; its reply is handled as message 1.
        initUserGameData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constans.PAY_REQUEST_PAY_CASH_CODE) {
            // Only result code 1 counts as paid and triggers a reload; any other code leaves the
            // shown count unchanged.
            if (resultCode == 1) {//支付成功
                initUserGameData();
            }
        }
    }

    // 游戏信息
    public void initUserGameData() {
        // The SDK call runs off the Handler's thread; the view update waits for the posted
        // message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MJsdkManager.initUserGameData(apkType, channelType, JSESSIONID);
                // The result may be null or empty, which initUserGameDataBack ignores, leaving the
                // previous count on screen.
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    public void initUserGameDataBack(String json) {
        // Each key is optional: an absent key keeps the earlier value, and a parse failure skips
        // the label update.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // 是否免费
                if (jsonObject.has("isFree")) {
                    isFree = jsonObject.getBoolean("isFree");
                }
                // 总抽奖次数
                if (jsonObject.has("lotteryTotalNum")) {
                    lotteryTotalNum = jsonObject.getInt("lotteryTotalNum");
                }
                // 剩余抽奖次数
                if (jsonObject.has("lotteryRemainNum")) {
                    lotteryRemainNum = jsonObject.getInt("lotteryRemainNum");
                }
                if (jsonObject.has("start_time")) {
                    start_time = jsonObject.getString("start_time");
                }

                // The label shows the remaining draws, not the total.
                tvLotteryNum.setText("" + lotteryRemainNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 抽奖
    public void lottery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MJsdkManager.lottery(apkType, channelType, JSESSIONID);
                handler.sendMessage(handler.obtainMessage(3, result));
            }
        }).start();
    }

    public void lotteryBack(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Unlike game info, every key here is required; a missing one throws before the
                // animation starts and lands in the catch below.
                lotteryRemainNum = jsonObject.getInt("lotteryRemainNum");
                tvLotteryNum.setText("" + lotteryRemainNum);

                prize_level = jsonObject.getString("prize_level");
                activityListId = jsonObject.getInt("activityListId");
                dynamic_pic = jsonObject.getString("dynamic_pic");
                static_pic = jsonObject.getString("static_pic");
                activityId = jsonObject.getString("activityId");

                // Message 2 follows the GIF's length once it is loaded, or comes at once if it
                // fails, so the result dialog or toast always follows.
                ivPointer.setClickable(false);
                // The second argument of GlideDrawableImageViewTarget is the loop count, so the
                // wheel animation plays once.
                Glide.with(mActivity).load(dynamic_pic).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        handler.sendEmptyMessage(2);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        //获得总时间
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        // Duration is the sum of the frame delays: 20 frames at 50 ms each delay
                        // message 2 by 1000 ms.
                        GifDecoder gifDecoder = gifDrawable.getDecoder();
                        Integer duration = 0;
                        for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                            duration += gifDecoder.getDelay(i);
                        }
                        //延时发送指令
                        handler.sendEmptyMessageDelayed(2, duration);
                        // Returning false lets Glide still put the drawable on the target, so the
                        // animation shows.
                        return false;
                    }
                }).into(new GlideDrawableImageViewTarget(ivTurn, 1));
            } catch (Exception e) {
                e.printStackTrace();
                // With no result to show, the click page that waits for one is closed.
                TurnDialogActivity.instance.finish();
            }
        }
    }


    /**
     * Dispatches by message code: 1 game info, 3 draw result, 2 end of the wheel animation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://游戏信息
                    String resultInitUserGameData = (String) msg.obj;
                    initUserGameDataBack(resultInitUserGameData);
                    break;
                case 2:
                    ivPointer.setVisibility(View.VISIBLE);
                    // Re-enables the pointer that lotteryBack disabled, allowing the next draw.
                    ivPointer.setClickable(true);
                    // Closes the waiting page opened by the pointer click.
                    TurnDialogActivity.instance.finish();
                    //7,8未中奖，其他已中奖
                    if (TextUtils.equals("7", prize_level) || TextUtils.equals("8", prize_level)) {
                        Toast.makeText(mActivity, "抱歉，未中奖，再接再厉！", Toast.LENGTH_LONG).show();
                    } else {
                        // The winning page combines start_time from the last game-info load with
                        // the prize image and ids from the latest draw.
                        Intent intent = new Intent(mActivity, TurnDialogActivity.class);
                        intent.putExtra("pageType", "winning");
                        intent.putExtra("prize_level", prize_level);
                        intent.putExtra("prize_img_url", static_pic);
                        intent.putExtra("start_time", start_time);
                        intent.putExtra("activityListId", activityListId);
                        intent.putExtra("activityId", activityId);
                        startActivity(intent);
                    }
                    break;
                case 3://抽奖
                    String result_lottery = (String) msg.obj;
                    lotteryBack(result_lottery);
                    break;
            }
        }
    };


    /**
     * The result activities are started from the fragment, so the payment result is delivered to
     * this fragment's onActivityResult.
     */
    public class ivBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_turn_rule_btn) {
                Intent intent = new Intent(mActivity, TurnDialogActivity.class);
                intent.putExtra("pageType", "rule");
                startActivity(intent);
            } else if (v.getId() == R.id.iv_turn_get_num_btn) {
                Intent intent = new Intent(mActivity, Payment_V2_Activity.class);
                intent.putExtra("apkType", apkType);//apk类型
                intent.putExtra("channelType", channelType);//渠道
                intent.putExtra("JSESSIONID", JSESSIONID);//用户
                // The payment screen receives fixed values here plus stored packageName and days,
                // with days turned into a string by concatenation and defaulting to 0.
                intent.putExtra("number", 0);
                intent.putExtra("packageName", (String) SharedPreferencesUtils.getParam(getActivity(), "packageName", ""));
                intent.putExtra("days", SharedPreferencesUtils.getParam(getActivity(), "days", 0) + "");
                intent.putExtra("isOpenPayment", true);
                startActivityForResult(intent, Constans.PAY_REQUEST_PAY_CASH_CODE);
            } else if (v.getId() == R.id.iv_pointer_image) {
                // With no draws left, no server call is made: the pointer resets to its unfocused
                // image and the no-count page opens with the free flag.
                if (lotteryRemainNum == 0) {
                    ivPointer.setVisibility(View.VISIBLE);
                    Glide.with(mActivity).load(R.drawable.turn_pointer_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivPointer);
                    Intent intent = new Intent(mActivity, TurnDialogActivity.class);
                    intent.putExtra("isFree", isFree);//免费
                    intent.putExtra("pageType", "null_num");
                    startActivity(intent);
                    return;
                }
                ivPointer.setVisibility(View.VISIBLE);
                // Clears the wheel background before the draw animation is loaded into it.
                ivTurn.setBackgroundResource(0);
                Intent intent = new Intent(mActivity, TurnDialogActivity.class);
                intent.putExtra("pageType", "click");
                startActivity(intent);
                // The waiting page opens before the request starts, so message 2 or a failed parse
                // can close it.
                lottery();
            }
        }
    }
}
