/*
 * One activity shows any of the turntable's four messages, chosen by the pageType extra, in a
 * vertical layout built in code. The static instance lets outside code close the open dialog.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The turntable's dialog pages, by pageType: rule, null_num, click and winning. instance is the
 * live one, which the turntable finishes when a draw ends.
 */
public class TurnDialogActivity extends BaseActivity {

    /**
     * Set on each onCreate and never cleared here, so it points to the latest dialog even after
     * that dialog has finished.
     */
    public static TurnDialogActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        String pageType = intent.getStringExtra("pageType");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView textView = new TextView(this);
        textView.setTextSize(22);
        layout.addView(textView);
        // An unknown or missing pageType leaves the text empty.
        if ("rule".equals(pageType)) {
            textView.setText("活动规则：每次抽奖用去1次机会，购买产品可获得抽奖次数；中奖后请联系客服领取奖品。");
        } else if ("null_num".equals(pageType)) {
            // isFree chooses the text that suggests buying; a missing extra counts as false.
            textView.setText(intent.getBooleanExtra("isFree", false)
                    ? "抽奖次数已用完，购买产品可获得抽奖次数！" : "抽奖次数已用完！");
        } else if ("click".equals(pageType)) {
            textView.setText("抽奖中……");
        } else if ("winning".equals(pageType)) {
            // A missing string extra prints as "null", and a missing activityListId gives 0. For
            // example, activityId A7 and list id 3 give A7-3.
            textView.setText("恭喜您抽中" + intent.getStringExtra("prize_level") + "等奖！领奖编号："
                    + intent.getStringExtra("activityId") + "-" + intent.getIntExtra("activityListId", 0));
            ImageView prize = new ImageView(this);
            // A fixed 300 by 300 pixel box; Glide fills it asynchronously.
            layout.addView(prize, 300, 300);
            Glide.with(this).load(intent.getStringExtra("prize_img_url")).into(prize);
        }
        setContentView(layout);
    }
}
