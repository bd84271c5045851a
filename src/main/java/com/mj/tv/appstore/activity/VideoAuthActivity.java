/*
 * Plays a course video when IS_FREE is set. Otherwise a worker thread asks the server for the
 * user, using the stored apk type, channel and session. Back on the UI thread, isPaid compares the
 * expiry with the current time. Paid users get the video chosen by course_play_video_id. Everyone
 * else is sent to the payment page with the apk type, channel, session and order source, and this
 * activity finishes.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.mj.app.utils.DateUtils;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.payment.utils.FinalJson;
import com.mj.sdk.manager.MJsdkManager;
import com.mj.tv.appstore.manager.prefs.PreferencesManager;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.appstore.pojo.Course;
import com.mj.tv.appstore.pojo.CourseResultRes;
import com.mj.tv.appstore.pojo.User;

import java.util.Date;

/**
 * Plays a free course, or a paid one for a user whose expiry is still ahead; sends anyone else to
 * the payment page.
 */
public class VideoAuthActivity extends BaseActivity {

    /**
     * Also the whole content view; play sets its source.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        // A free course skips the network and plays at once.
        if (getIntent().getBooleanExtra("IS_FREE", false)) {
            play();
            return;
        }
        final String apkType = (String) SharedPreferencesUtils.getParam(this, "apk_type", "");
        final String channelType = (String) SharedPreferencesUtils.getParam(this, "channel_type", "");
        // The session TaskUtils saved at sign-in, or empty when none was saved.
        final String session = new PreferencesManager(this).getAuthority();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // FinalJson gives null for a failed request or unreadable JSON, and isPaid treats
                // that as unpaid.
                final User user = (User) FinalJson.changeToObject(MJsdkManager.user(apkType, channelType, session), User.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because play and startActivity touch the view and
                        // the activity.
                        if (isPaid(user)) {
                            play();
                        } else {
                            Intent intent = new Intent(VideoAuthActivity.this, Payment_V2_Activity.class);
                            intent.putExtra("apkType", apkType);
                            intent.putExtra("channelType", channelType);
                            intent.putExtra("JSESSIONID", session);
                            intent.putExtra("orderFrom", getIntent().getStringExtra("orderFrom"));
                            startActivity(intent);
                            // Finishing removes the empty player, so the payment page does not
                            // return to it.
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Paid means the expiry is strictly after now; an expiry one second in the past counts as
     * unpaid. A null user, or an empty or malformed expiry, throws here and counts as unpaid.
     */
    private boolean isPaid(User user) {
        try {
            return DateUtils.toDate(user.getpEndTime()).after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    private void play() {
        Course course = (Course) getIntent().getSerializableExtra("course");
        String sourceid = getIntent().getStringExtra("course_play_video_id");
        // Every entry with a matching sourceid is played. With duplicates, the last match wins
        // because each call resets the URI. With no match the view stays blank. The course extra
        // is required.
        for (CourseResultRes courseResultRes : course.getResultRes()) {
            if (TextUtils.equals(sourceid, courseResultRes.getSourceid())) {
                videoView.setVideoURI(Uri.parse(courseResultRes.getVideoUrl()));
                videoView.start();
            }
        }
    }
}
