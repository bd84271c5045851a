/*
 * Gates entry to MainActivity behind acceptance of a user agreement and privacy policy on a screen
 * driven by focus and clicks. onCreate jumps straight to MainActivity when a stored "agree" flag
 * is true; otherwise it loads two HTML strings and initViews wires the listeners. A tickable image
 * flips isSelect, which both its focus listener and onClick read to choose its icon, and the agree
 * button only proceeds when it is set, storing the flag. Focusing or clicking either link text
 * swaps the title and content, while refuse and back end the process.
 */
package com.jy.app.store.tv.xx_tb_rjb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.jy.app.store.tv.xx_tb_rjb.R;
import com.mj.tv.appstore.activity.BaseActivity;
import com.mj.tv.appstore.util.AppExitManager;
import com.mj.tv.appstore.manager.prefs.PreferenceHelper;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;

/**
 * The activity is itself the click and focus listener for several views, so both callbacks branch
 * on the view id.
 */
public class UserAgreeActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{

    private Button btn_agree;
    private Button btn_refuse;
    private TextView tv_title;
    private TextView tv_content;
    private ImageView iv_select;
    private TextView tv_user_agreement;
    private TextView tv_privacy_policy;
    /**
     * Both HTML fields stay empty until onCreate fills them from string resources, so initViews
     * must run after that.
     */
    private String agreeHtml = "";
    private String privacyHtml = "";
    /**
     * Tick state lives only in this field and starts unticked each time the screen is created.
     */
    private boolean isSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once agreed, the screen is not shown again.
        if ((Boolean) SharedPreferencesUtils.getParam(this, "agree", false)) {
            // Returning before setContentView means the layout is never inflated and initViews
            // never runs on this path.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_user_agree);
        agreeHtml = getString(R.string.agreeHtml);
        privacyHtml = getString(R.string.privacyHtml);
        initViews();
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        tv_title.setText("用户协议");
        tv_content.setText(Html.fromHtml(agreeHtml));
        iv_select.setOnClickListener(this);
        btn_agree.setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
        tv_privacy_policy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        tv_privacy_policy.setOnFocusChangeListener(this);
        tv_user_agreement.setOnFocusChangeListener(this);
        // Picks one of four icons from focus and tick state, e.g. ticked and losing focus gives
        // icon_xb_gou, unticked and gaining focus gives icon_xb_no_gou_focus.
        iv_select.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (isSelect) {
                        iv_select.setImageResource(R.drawable.icon_xb_gou_focus);
                    }else {
                        iv_select.setImageResource(R.drawable.icon_xb_no_gou_focus);
                    }
                }else {
                    if (isSelect) {
                        iv_select.setImageResource(R.drawable.icon_xb_gou);
                    }else {
                        iv_select.setImageResource(R.drawable.icon_xb_no_gou);
                    }
                }
            }
        });
        // Focus starts on the tick image so the first confirm press toggles it.
        iv_select.requestFocus();
        // setOnFocusChangeListener keeps only one listener, so this replaces the activity set
        // above; it hands on to the activity and recolours the link.
        tv_user_agreement.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                UserAgreeActivity.this.onFocusChange(v, hasFocus);
                if(hasFocus) {
                    tv_user_agreement.setTextColor(Color.RED);
                }else {
                    tv_user_agreement.setTextColor(Color.YELLOW);
                }
            }
        });
        // Replaces the listener set above in the same way.
        tv_privacy_policy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                UserAgreeActivity.this.onFocusChange(v, hasFocus);
                if(hasFocus) {
                    tv_privacy_policy.setTextColor(Color.RED);
                }else{
                    tv_privacy_policy.setTextColor(Color.YELLOW);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_select) {
            // The icon set here is the focused variant, since the clicked view holds focus; the
            // unfocused variant appears only when focus moves away.
            isSelect = !isSelect;
            if (isSelect) {
                iv_select.setImageResource(R.drawable.icon_xb_gou_focus);
            }else {
                iv_select.setImageResource(R.drawable.icon_xb_no_gou_focus);
            }
        }else if(v.getId() == R.id.tv_user_agreement){
            tv_title.setText("用户协议");
            tv_content.setText(Html.fromHtml(agreeHtml));
        }else if(v.getId() == R.id.tv_privacy_policy){
            tv_title.setText("隱私政策");
            tv_content.setText(Html.fromHtml(privacyHtml));
        }else if(v.getId() == R.id.btn_agree){
            // Without a tick the agree press shows a toast and moves focus back to the tick image
            // instead of proceeding.
            if (!isSelect) {
                Toast.makeText(this, "请勾选用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                iv_select.requestFocus();
            }else{
                // The flag is written through PreferenceHelper under the same "agree" key that
                // onCreate reads through SharedPreferencesUtils.
                PreferenceHelper.putBoolean(this, "agree", true);
                Intent intent = new Intent(UserAgreeActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing keeps this screen out of the back stack once MainActivity is opened.
                finish();
            }
        }else if(v.getId() == R.id.btn_refuse){
            AppExitManager.getInstance().exit();
            // The process is terminated after AppExitManager's exit call, so nothing after this
            // line runs.
            System.exit(0);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus, and other ids are ignored; moving from the
        // agreement link to the privacy link first re-shows the agreement, then shows the privacy
        // policy, so the last view to gain focus wins.
        if(v.getId() == R.id.tv_user_agreement){
            tv_title.setText("用户协议");
            tv_content.setText(Html.fromHtml(agreeHtml));
        }else if(v.getId() == R.id.tv_privacy_policy){
            tv_title.setText("隱私政策");
            tv_content.setText(Html.fromHtml(privacyHtml));
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app rather than returning to a previous screen.
        AppExitManager.getInstance().exit();
        System.exit(0);
    }
}
