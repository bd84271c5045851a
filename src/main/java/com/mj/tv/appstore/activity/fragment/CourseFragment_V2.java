/*
 * Loads one topic's course list into a 4-column grid, with a cover panel for the topic and a row
 * of product pictures that leads to payment. Worker threads call MJsdkManager and post the raw
 * JSON to the shared handler as what 200 (topic cover), 201 (a page of courses) or 202 (products),
 * so all view changes happen in handleMessage. Course pages are chained: each 201 reply is merged
 * into the shared course field, and if it reports a next page, the next request is sent. The
 * cover's product row is only requested after a topic reply with if_cover equal to 1. Clicking a
 * course opens VideoAuthActivity, and clicking a product opens Payment_V2_Activity.
 */
package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.payment.pojo.SetPriceApk;
import com.mj.payment.pojo.SetPriceRes;
import com.mj.payment.utils.FinalJson;
import com.mj.sdk.manager.MJsdkManager;
import com.mj.sdk.utils.Constans;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.VideoAuthActivity;
import com.mj.tv.appstore.adapter.CourseAdapter_V2;
import com.mj.tv.appstore.adapter.TopicsProductAdapter;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.appstore.manager.view.CustomGridView;
import com.mj.tv.appstore.pojo.Course;
import com.mj.tv.appstore.pojo.CourseResultRes;
import com.mj.tv.appstore.pojo.Coursekind;
import com.mj.tv.appstore.pojo.TopicsRes;
import com.mj.tv.appstore.pojo.Ztgroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CourseFragment_V2 extends BaseFragment {

    /**
     * Index taken from the arguments. It offsets the ids that the two grids hand focus to when
     * moving up.
     */
    private int position;

    private GridView courseGridView;
    private Course course;
    private CourseAdapter_V2 courseAdapter_v2;
    private String gradeId;
    private Ztgroup ztgroup;
    private String result;
    /**
     * Sent unchanged as the page size of every course request.
     */
    private String pageSize = "-1";
    private String authority;
    private String channelType;
    private String apkType;
    private LinearLayout coverLlayout;
    private TextView speakerTV;
    private TextView classHourTV;
    private TextView noteTV;
    private TextView titleTV;
    private ImageView coverIV;
    private View lineView;
    private CustomGridView productGv;
    private TopicsRes topicsRes;
    private TopicsProductAdapter orderAdapter;
    private TextView speakerTitleTV;

    @Override
    protected int setContentView() {
        return R.layout.fragment_course_datails_v2;
    }

    @Override
    protected void lazyLoad(View view) {
        // Without arguments every field here stays null. ztgroup must still be supplied, because
        // getData and the click handler read it without a check.
        if (this.getArguments() != null) {
            position = this.getArguments().getInt("position");
            gradeId = this.getArguments().getString("gradeId");
            ztgroup = (Ztgroup) this.getArguments().getSerializable("ztgroup");
            authority = this.getArguments().getString("authority");
            apkType = this.getArguments().getString("apkType");
            channelType = this.getArguments().getString("channelType");
        }

        coverLlayout = (LinearLayout) view.findViewById(R.id.ll_fragment_course_datails_cover);
        coverIV = (ImageView) view.findViewById(R.id.iv_fragment_course_datails_cover);
        titleTV = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_title);
        speakerTV = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_speaker);
        speakerTitleTV = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_speaker_title);
        classHourTV = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_class_hour);
        noteTV = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_note);
        lineView = view.findViewById(R.id.fragment_course_datails_view);

        productGv = (CustomGridView) view.findViewById(R.id.gv_fragment_course_datails_cover_product);
        // Focus-up target is a fixed base plus position, e.g. position 3 gives id 2187. The course
        // grid below uses the same target.
        productGv.setNextFocusUpId(position + 2184);

        courseGridView = (GridView) view.findViewById(R.id.fragment_course_datails_gv_v2);
        courseGridView.setNextFocusUpId(position + 2184);

        courseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.requestFocus();
                // Grid positions index course.getResultRes() directly, because the adapter is
                // always built from that same course object in changeData.
                CourseResultRes courseResultRes = course.getResultRes().get(position);
                Intent intent = new Intent(getContext(), VideoAuthActivity.class);
                boolean isFree = false;
                // Only an isFree value of 0 marks the video free; every other value passes false.
                if (courseResultRes.getIsFree() == 0) {
                    isFree = true;
                }

                intent.putExtra("course_play_video_id", courseResultRes.getSourceid());
                intent.putExtra("course_play_grade_id", gradeId);// gradeId
                intent.putExtra("play_video_list_course", ztgroup.getZhztinfoid());
                intent.putExtra("IS_FREE", isFree);
                intent.putExtra("orderFrom", "topicsPage");

                // Screen size saved in preferences; 0 is passed when it was never stored.
                intent.putExtra("tv_width", (Integer) SharedPreferencesUtils.getParam(getContext(), "tv_width", 0));
                intent.putExtra("tv_height", (Integer) SharedPreferencesUtils.getParam(getContext(), "tv_height", 0));

                intent.putExtra("course", course);

                getContext().startActivity(intent);
                // The SDK string is parsed as an int, and the transition is applied only above 5.
                // The context must be an Activity for the cast to work.
                if (Integer.valueOf(Build.VERSION.SDK) > 5) {
                    ((Activity) (getContext())).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

            }
        });

        courseGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                courseAdapter_v2.currentItemSelected(position);
                // With 4 columns, positions 0 to 3 are the first row. Selecting position 5, for
                // example, hides the cover panel and divider to give the grid room, and moving
                // back to position 2 shows them again.
                if (position > 3) {
                    coverLlayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                } else {
                    coverLlayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Clearing course makes changeData treat the next reply as the first page instead of
        // appending to a stale list.
        course = null;// pages are gathered again from the first
        getData("1", 201);
    }

    /**
     * Fetches topic details on a new thread and hands the JSON to the handler as what 200.
     */
    public void findTopics(final String topicsId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MJsdkManager.topics(topicsId, apkType, channelType, authority);
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();

    }

    /**
     * Created with the fragment, so handleMessage runs on that thread's looper. All three worker
     * threads post here, and every widget update goes through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonResult = (String) msg.obj;
            switch (msg.what) {
                case 200:
                    if (!TextUtils.isEmpty(jsonResult)) {
                        topicsRes = (TopicsRes) FinalJson.changeToObject(jsonResult, TopicsRes.class);
                        // The cover panel is filled only when the topic asks for a cover, and the
                        // product row is requested only in that case.
                        if (topicsRes != null && topicsRes.getIf_cover() == 1) {
                            coverLlayout.setVisibility(View.VISIBLE);
                            lineView.setVisibility(View.VISIBLE);
                            initGlideImage(coverIV, topicsRes.getPic_cover());
                            titleTV.setText(topicsRes.getTitle());
                            speakerTV.setText("主讲：" + topicsRes.getSpeaker());
                            speakerTitleTV.setText("职称：" + topicsRes.getSpeaker_title());
                            classHourTV.setText("课时：" + topicsRes.getClass_hour());
                            noteTV.setText("简介：" + topicsRes.getNote());
                            findPorductList();
                        }
                    }
                    break;
                case 201:
                    changeData(jsonResult);
                    // Keeps paging while the merged course reports hasNext, e.g. nextPage 2 sends
                    // getData("2", 201), whose reply comes back here again.
                    if (course != null && course.isHasNext()) {
                        getData(course.getNextPage() + "", 201);
                    }
                    break;
                case 202:
                    findPorductListBack(jsonResult);
                    break;
                default:
                    break;
            }
        }

        // Parses one page reply. The newly parsed Course replaces the field, so hasNext and
        // nextPage come from the latest page, while its result list is rebuilt as the earlier
        // items followed by this page's items.
        private void changeData(String jsonResult) {
            if (!TextUtils.isEmpty(jsonResult)) {
                try {
                    Log.i("TAG", jsonResult);
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // Keep the previous page's course before overwriting it, so its items can be
                    // carried over.
                    Course earlier = course;
                    course = (Course) FinalJson.changeToObject(jsonResult, Course.class);
                    if (jsonObject.has("result")) {
                        List<CourseResultRes> resultResList = new ArrayList<CourseResultRes>();
                        // For example, 8 items on page 1 and 8 on page 2 leave 16 items after the
                        // second reply.
                        if (earlier != null) {// a later page adds to the earlier ones
                            resultResList.addAll(earlier.getResultRes());
                        }
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CourseResultRes resultRes = (CourseResultRes) FinalJson.changeToObject(
                                    jsonArray.get(i).toString(), CourseResultRes.class);
                            // Each item's coursekind is parsed on its own and attached only when
                            // it has a kindname. Otherwise the item keeps whatever FinalJson
                            // produced.
                            JSONObject object = jsonArray.optJSONObject(i).optJSONObject("coursekind");
                            if (object != null && object.has("kindname")) {
                                Coursekind coursekind = (Coursekind) FinalJson.changeToObject(object.toString(),
                                        Coursekind.class);
                                resultRes.setCoursekind(coursekind);
                            }
                            resultResList.add(resultRes);
                        }
                        course.setResultRes(resultResList);
                        // A new adapter is set after every page, so the grid always shows the
                        // whole merged list.
                        courseAdapter_v2 = new CourseAdapter_V2(getContext(), course);
                        // Four columns; the row test in onItemSelected relies on this.
                        courseGridView.setNumColumns(4);
                        courseGridView.setAdapter(courseAdapter_v2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Fetches the product list for this apkType and channelType and posts it as what 202.
     */
    private void findPorductList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String productResult = MJsdkManager.findProduct(apkType, channelType);
                handler.sendMessage(handler.obtainMessage(202, productResult));
            }
        }).start();
    }

    private void findPorductListBack(String result) {
        // Both an empty reply and the literal text "null" are ignored, which leaves the product
        // row empty.
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {

            try {
                SetPriceRes setpriceApkList = (SetPriceRes) FinalJson.changeToObject(result, SetPriceRes.class);
                List<String> list = new ArrayList<>();
                for (SetPriceApk pic : setpriceApkList.getResult()) {
                    if (TextUtils.equals("XiaoMi", channelType)) {
                        Integer days = (Integer) SharedPreferencesUtils.getParam(getContext(), "days", 0);
                        // On the XiaoMi channel only, "days" from preferences (default 0) filters
                        // products. Over 365 days skips every product, and 32 to 365 days skips
                        // only products whose deadline is "365". For example, days 100 drops a
                        // "365" product but keeps a "30" one, and days 20 keeps all.
                        if (days > 31 && (days > 365 || TextUtils.equals("365", pic.getDeadline()))) {
                            continue;
                        }
                    }
                    String bigPic = pic.getV2_setprice_apk_big_prcture();
                    // Builds the cover picture name from the big picture: "a/b.png" gives fix
                    // "png", f_name "a/b", and finally "a/b_cover.png". replace strips every
                    // occurrence of ".png", not only the last one.
                    String fix = bigPic.substring(bigPic.lastIndexOf(".") + 1, bigPic.length());
                    String f_name = bigPic.replace("." + fix, "");
                    bigPic = f_name + "_cover." + fix;
                    list.add(bigPic);
                }
                initProduct(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the cover picture names to the product grid and wires selection highlighting and
     * clicks. The clicked position is handed to toOrderPage.
     */
    private void initProduct(List<String> list) {
        orderAdapter = new TopicsProductAdapter(getActivity(), list);
        productGv.setAdapter(orderAdapter);
        productGv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orderAdapter.currentItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        productGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toOrderPage(position);
            }
        });
        // Pulls focus into the product row as soon as it is filled.
        productGv.requestFocus();
        // Replaces the focus-up id set in lazyLoad with a different base plus position.
        productGv.setNextFocusUpId(34952 + position);
    }

    /**
     * Builds the payment intent on a new thread and starts Payment_V2_Activity for a result under
     * PAY_REQUEST_PAY_CASH_CODE. number is the clicked index in the filtered picture list.
     */
    public void toOrderPage(final Integer number) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), Payment_V2_Activity.class);
                intent.putExtra("apkType", apkType);// 用户层的apkType
                intent.putExtra("channelType", channelType);// 用户层的channelType
                intent.putExtra("JSESSIONID", authority);
                intent.putExtra("number", number);// 当前点击第几个按钮
                intent.putExtra("packageName", (String) SharedPreferencesUtils.getParam(getActivity(), "packageName", ""));
                // days is read from preferences (default 0) and passed as a string.
                intent.putExtra("days", SharedPreferencesUtils.getParam(getActivity(), "days", 0) + "");
                intent.putExtra("isOpenPayment", true);
                startActivityForResult(intent, Constans.PAY_REQUEST_PAY_CASH_CODE);
            }
        }).start();
    }

    /**
     * Every call also refetches the topic, so each page produces both a 200 and a 201 message.
     * Because they come from separate threads, their order of arrival is not fixed.
     */
    private void getData(final String pageNO, final int what) {
        findTopics(ztgroup.getZhztinfoid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same topic id, authority and pageSize are sent for every page; only pageNO
                // changes.
                String result = MJsdkManager.course(ztgroup.getZhztinfoid(), pageNO, pageSize, authority);
                handler.obtainMessage(what, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 通过反射调用 GridView 的 setSelectionInt(-1)，清除选中状态
     */
    public void settleUnselected(View v) {
        // Every declared GridView method named setSelectionInt is made accessible and invoked with
        // -1. v must be a GridView, or invoke throws.
        try {
            @SuppressWarnings("unchecked")
            Class<GridView> c = (Class<GridView>) Class.forName("android.widget.GridView");
            Method[] methods = c.getDeclaredMethods();
            for (Method method : methods) {
                if ("setSelectionInt".equals(method.getName())) {
                    method.setAccessible(true);
                    method.invoke(v, -1);
                }
            }
        } catch (Exception e) {
            // Reflection failures of any kind are only logged, and the selection stays as it was.
            e.printStackTrace();
        }
    }

}
