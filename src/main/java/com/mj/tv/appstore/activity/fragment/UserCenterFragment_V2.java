/*
 * Shows the user's account details, phone-binding status and product list, and opens the payment
 * screen when a product is clicked. lazyLoad reads the arguments and binds the views, sets up the
 * login SDK for channelType "Fun", then runs findUserMessage on a worker thread. findUserMessage
 * signs in when JSESSIONID is empty, then runs myRunnable, which queries the user and posts each
 * reply to handler until it is stopped 2 s later. handler passes the replies to
 * findUserMessageBack and findPorductListBack on the handler's thread; when the phone is unbound
 * or not allowed to log in, findUserMessageBack starts a 5 s Timer that repeats the query.
 * JSESSIONID, days, reloadNum and timer are shared between the main thread and these workers, and
 * onPause and onDestroy cancel the timer.
 */
package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.funshion.sdk.api.FunSdkHelper;
import com.funshion.sdk.api.GameAccount;
import com.funshion.sdk.api.UserAccount;
import com.funshion.sdk.api.callback.IFunInitCallback;
import com.funshion.sdk.api.callback.IFunLoginCallback;
import com.mj.app.utils.DateUtils;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.payment.pojo.SetPriceApk;
import com.mj.payment.pojo.SetPriceRes;
import com.mj.payment.utils.FinalJson;
import com.mj.sdk.manager.MJsdkManager;
import com.mj.sdk.utils.Constans;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.ProductAdapter;
import com.mj.tv.appstore.manager.sharePer.SharedPreferencesUtils;
import com.mj.tv.appstore.manager.view.CustomGridView;
import com.mj.tv.appstore.pojo.User;
import com.mj.tv.appstore.utils.TaskUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 *
 */
public class UserCenterFragment_V2 extends BaseFragment {

    private LinearLayout llUserCenterMainlayout;
    private TextView userIdTv, productNameTv, mytimeTv;
    private ImageView bindPhoneIv;
    private LinearLayout noBindPhoneLlayout;
    private TextView noBindPhoneTV01, noBindPhoneTV02;
    private LinearLayout bindPhoneLlayout;
    private TextView bindPhoneNum, bindPhoneTVLogout, bindPhoneTVModify;
    private CustomGridView productGv;
    /**
     * Read from the arguments and sent with every server call and in the payment intent;
     * JSESSIONID is replaced whenever a new sign-in is made.
     */
    private String JSESSIONID, apkType, channelType;
    /**
     * Added to 34952 to give the view id that the product grid moves focus to on UP.
     */
    private int position;
    /**
     * Remaining days of the user's product; starts from the arguments and is recomputed from the
     * user's end time.
     */
    private Integer days = 0;
    private TaskUtils taskUtils;

    /**
     * One runnable is reused for every query; it loops only while the static mThread refers to the
     * thread running it.
     */
    private myRunnable mRunnable = new myRunnable();
    /**
     * Static, so every instance of this fragment shares it; setting it to null or to another
     * thread ends the running loop.
     */
    private static Thread mThread;
    /**
     * Null when no polling is scheduled; the null checks keep at most one repeating task.
     */
    private Timer timer;
    /**
     * Counts replies that found the phone unbound or not allowed to log in; while it is 0 the
     * callback fills the account views and fetches products, and after that it only rechecks
     * binding.
     */
    private Integer reloadNum = 0;


    protected int setContentView() {
        return R.layout.fragment_user_center;
    }

    /**
     * Assigned only by initFunData, so it stays null unless channelType is "Fun".
     */
    public FunSdkHelper mHelper;
    private UserAccount account;
    private ImageView ivFunLogin;

    /**
     * Set by the SDK init callbacks; lazyLoad initialises the SDK only while this is false.
     */
    public boolean inited = false;
    private boolean funTvTestDebug = false;

    @Override
    protected void lazyLoad(View rootView) {

        // Without arguments the fields keep their values; JSESSIONID then starts null, so
        // findUserMessage signs in first.
        if (getArguments() != null) {
            JSESSIONID = getArguments().getString("JSESSIONID");
            apkType = getArguments().getString("apkType");
            channelType = getArguments().getString("channelType");
            days = getArguments().getInt("days");
            position = getArguments().getInt("position");
        }

        // Reset so that the first reply after loading fills the account views again.
        reloadNum = 0;
        llUserCenterMainlayout = (LinearLayout) rootView.findViewById(R.id.ll_user_center_bg);
        userIdTv = (TextView) rootView.findViewById(R.id.user_center_userId_tv);
        productNameTv = (TextView) rootView.findViewById(R.id.user_center_productName_tv);
        mytimeTv = (TextView) rootView.findViewById(R.id.user_center_mytime_tv);
        bindPhoneIv = (ImageView) rootView.findViewById(R.id.user_center_bind_phone_iv);
        noBindPhoneLlayout = (LinearLayout) rootView.findViewById(R.id.user_center_no_bind_phone_lLayout);
        noBindPhoneTV01 = (TextView) rootView.findViewById(R.id.user_center_no_bind_phone_tv_1);
        noBindPhoneTV02 = (TextView) rootView.findViewById(R.id.user_center_no_bind_phone_tv_2);
        bindPhoneLlayout = (LinearLayout) rootView.findViewById(R.id.user_center_bind_phone_lLayout);
        bindPhoneNum = (TextView) rootView.findViewById(R.id.user_center_bind_phone_tv_phone);
        bindPhoneTVLogout = (TextView) rootView.findViewById(R.id.user_center_bind_phone_tv_logout);
        bindPhoneTVModify = (TextView) rootView.findViewById(R.id.user_center_bind_phone_tv_modify);
        productGv = (CustomGridView) rootView.findViewById(R.id.user_center_product_gv);
        taskUtils = new TaskUtils(getActivity());
        // Only channelType "Fun" gets the SDK login button.
        if (TextUtils.equals("Fun", channelType)) {
            if (!inited) {
                initFunData();// 初始化风行SDK
            }

            ivFunLogin = (ImageView) findViewById(R.id.user_center_funlogin);
            ivFunLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the SDK's login choices; mLoginCallback receives the result.
                    mHelper.funShowLoginOptions(mActivity, mLoginCallback);
                }
            });

            // The login button is shown only when the SDK already returns a default account.
            account = mHelper.funGetDefAccount();
            if (account != null) {
                ivFunLogin.setVisibility(View.VISIBLE);
            } else {
                ivFunLogin.setVisibility(View.GONE);
            }
        }
        // findUserMessage() may sign in and then waits 2 s on its thread, so it runs off the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                findUserMessage();
            }
        }).start();
    }

    /**
     * 查询用户信息
     */
    private void findUserMessage() {
        // With no session, this signs in and calls itself again, repeating until authorityThread
        // returns a non-empty id.
        if (TextUtils.isEmpty(JSESSIONID)) {
            JSESSIONID = taskUtils.authorityThread();
            findUserMessage();
        } else {
            // Replacing mThread also ends any earlier myRunnable loop, because its thread no
            // longer matches.
            mThread = new Thread(mRunnable);// 启动新线程查询用户信息
            mThread.start();
            try {
                // The caller sleeps for 2 s while the loop runs, then destory clears mThread so
                // the loop exits after its current request; every caller is a worker or timer
                // thread.
                Thread.sleep(2000);
                mRunnable.destory();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 查询用户信息回调
     *
     * @param userResult
     */
    @SuppressWarnings("deprecation")
    private void findUserMessageBack(String userResult) {
        try {


            // reloadNum stays 0 until a reply finds binding incomplete, so each reply before that
            // starts a product fetch.
            if (reloadNum == 0) {//刷新第二次次就不进行重新赋值操作
                findPorductList();//查询产品列表
            }

            if (!TextUtils.isEmpty(userResult)) {
                JSONObject object = new JSONObject(userResult);
                // A reply with the "unlogined" key gets a new session on a worker thread, because
                // authorityThread and findUserMessage block.
                if (object.has("unlogined")) {
                    //需要重新获取验证
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            JSESSIONID = taskUtils.authorityThread();
                            findUserMessage();
                        }
                    }).start();
                } else {
                    User user = (User) FinalJson.changeToObject(userResult, User.class);
                    if (reloadNum == 0) {//刷新第二次次就不进行重新赋值操作
                        String userIdT = getString(R.string.user_center_userId_tv_name_01);
                        String uCode = user.getuCode();
                        if (!TextUtils.isEmpty(uCode)) {
                            // Removes "MJ" and parses the rest as an int, so "MJ00123" is shown as
                            // 123 in red.
                            userIdT += "<font color=\"#FF0000\">" + Integer.parseInt(uCode.replace("MJ", "")) + "</font>";//用户id
                            userIdT += getString(R.string.user_center_userId_tv_name_02);
                        }
                        // The font tag in the text is why it goes through Html.fromHtml; the
                        // method's deprecation suppression covers this call.
                        userIdTv.setText(Html.fromHtml(userIdT));
                        String pName = user.getpName();
                        String pEndTime = user.getpEndTime();  //到期时间
                        // Without an end time, the product name and end-time labels are left
                        // unchanged.
                        if (!TextUtils.isEmpty(pEndTime)) {
                            try {


                                Date d1 = new Date();
                                // Anything thrown in this block is caught below, and the labels
                                // are then not updated.
                                Date d2 = DateUtils.toDate(pEndTime);
                                // days is kept in the field and the preferences, where the XiaoMi
                                // product filters and the payment intents read it.
                                days = DateUtils.getBetweenDay(d1, d2);
                                SharedPreferencesUtils.setParam(getActivity(), "days", days);

                                productNameTv.setText(getString(R.string.user_center_productName_tv) + pName);//产品名称
                                mytimeTv.setText(getString(R.string.user_center_mytime_tv_name) + pEndTime);//到期时间
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String bindPhoneNumStr = user.getuPhoneNum();
                    if (!TextUtils.isEmpty(bindPhoneNumStr)) {//判断用户是否绑定手机
                        // A state of 1 is the only one treated as allowed; any other state for a
                        // number on file leads to polling.
                        if (user.getuLoginState() == 1) {//判断用户手机是否允许登录
                            noBindPhoneLlayout.setVisibility(View.GONE);
                            bindPhoneLlayout.setVisibility(View.VISIBLE);
                            bindPhoneIv.setVisibility(View.GONE);
                            if (bindPhoneNumStr.length() == 11) {
                                // Masks the middle four characters of an 11-character number, e.g.
                                // "abcdefghijk" becomes "abc****hijk"; other lengths show whole.
                                bindPhoneNumStr = bindPhoneNumStr.substring(0, 3) + "****" + bindPhoneNumStr.substring(7, 11);
                            }
                            bindPhoneNum.setText("手机号码为：" + bindPhoneNumStr);
                            bindPhoneTVLogout.setVisibility(View.GONE);
                            bindPhoneTVModify.setVisibility(View.GONE);

                            // Binding is complete, so any running poll timer is stopped.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        } else {

                            //用户手机没有允许登录
                            if (reloadNum == 0) {//刷新第二次次就不进行重新赋值操作
                                // Shows the binding prompt with the image from
                                // getBindPhoneImageUrl, only on the first pass so that later polls
                                // do not reload it.
                                noBindPhoneLlayout.setVisibility(View.VISIBLE);
                                bindPhoneLlayout.setVisibility(View.GONE);
                                Glide.with(getActivity())
                                        .load(user.getBindPhoneImageUrl())
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .skipMemoryCache(false)
                                        .into(bindPhoneIv);
                            }
                            // After this count, later replies skip the account and product setup
                            // above.
                            reloadNum++;
                            // Polls again every 5 s until the phone is bound and allowed to log
                            // in; the repeating task is added once, with the timer.
                            if (timer == null) {
                                timer = new Timer();
                                // The task runs on the Timer's own thread, so findUserMessage's 2
                                // s sleep does not block the UI; the first run comes 5 s after
                                // scheduling.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        findUserMessage();
                                    }
                                }, 5000, 5000);
                            }
                        }
                    } else {//用户没有绑定手机
                        // This is the same prompt and polling as in the not-allowed case, for a
                        // user with no phone number on file.
                        if (reloadNum == 0) {//刷新第二次次就不进行重新赋值操作
                            noBindPhoneLlayout.setVisibility(View.VISIBLE);
                            bindPhoneLlayout.setVisibility(View.GONE);
                            Glide.with(getActivity())
                                    .load(user.getBindPhoneImageUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(false)
                                    .into(bindPhoneIv);
                        }
                        reloadNum++;
                        if (timer == null) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    findUserMessage();
                                }
                            }, 5000, 5000);
                        }
                    }
                }
            } else {
                // An empty reply is handled like an expired session: sign in again and re-query.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        JSESSIONID = taskUtils.authorityThread();
                        findUserMessage();
                    }
                }).start();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON also leads to a new sign-in and re-query.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    JSESSIONID = taskUtils.authorityThread();
                    findUserMessage();
                }
            }).start();
        }
    }


    /**
     * Each pass calls the user service on this worker thread and posts the reply with what 1, so
     * several replies can arrive within one 2 s window.
     */
    public class myRunnable implements Runnable {
        public void destory() {
            mThread = null;
        }

        public void run() {
            Thread thisThread = Thread.currentThread();
            while (mThread == thisThread) {
                // The query runs on the worker thread; only the handler touches views.
                String userResult = MJsdkManager.user(apkType, channelType, JSESSIONID);
                handler.obtainMessage(1, userResult).sendToTarget();
            }
        }
    }

    /**
     * 去支付
     */
    public void toOrderPage(final Integer number) {

        // Builds and starts the payment intent from a new thread; number is the clicked grid
        // position.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), Payment_V2_Activity.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", JSESSIONID);
                intent.putExtra("number", number);
                // packageName comes from the preferences, with an empty string when it is not
                // stored.
                intent.putExtra("packageName", (String) SharedPreferencesUtils.getParam(getActivity(), "packageName", ""));
                // days is sent as text, with the value last computed from the user's end time.
                intent.putExtra("days", String.valueOf(days));
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("orderFrom", "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                // The payment screen reports back under PAY_REQUEST_PAY_CASH_CODE.
                startActivityForResult(intent, Constans.PAY_REQUEST_PAY_CASH_CODE);
            }
        }).start();
    }


    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * fragment, so worker replies are applied on that thread; what 1 carries user replies, what 2
     * carries product replies, and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String userResult = (String) msg.obj;
                    findUserMessageBack(userResult);
                    break;
                case 2:
                    String productResult = (String) msg.obj;
                    findPorductListBack(productResult);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 查询产品列表
     */
    private void findPorductList() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The fetch runs on its own thread, and the reply is passed back through handler
                // with what 2.
                String productResult = MJsdkManager.findProduct(apkType, channelType);
                handler.sendMessage(handler.obtainMessage(2, productResult));
            }
        }).start();
    }

    /**
     * 查询产品列表回调
     *
     * @param productResult
     */
    private void findPorductListBack(String productResult) {
        // Any exception while parsing or looping, such as a null result list, is caught and leaves
        // the grid unchanged.
        if (!TextUtils.isEmpty(productResult) || TextUtils.equals("null", productResult)) {
            try {

                SetPriceRes setpriceApkList = (SetPriceRes) FinalJson.changeToObject(productResult, SetPriceRes.class);
                List<String> list = new ArrayList<String>();
                for (SetPriceApk pic : setpriceApkList.getResult()) {

                    // For the channel type checked here, products are hidden once more than 31
                    // days remain: all of them beyond 365 days, otherwise the one whose deadline
                    // is "365". So 100 days hides that product, 400 days hides every product and
                    // 20 days hides none.
                    if (TextUtils.equals("XiaoMi", channelType) && days > 31 && (days > 365 || TextUtils.equals("365", pic.getDeadline()))) {
                        continue;
                    }

                    String bigPic = pic.getV2_setprice_apk_big_prcture();

                    // Inserts "_setprice" before the extension, so "a/pic.png" becomes
                    // "a/pic_setprice.png"; with no dot, fix is the whole string, so "pic" becomes
                    // "pic_setprice.pic".
                    String fix = bigPic.substring(bigPic.lastIndexOf(".") + 1, bigPic.length());
                    String f_name = bigPic.replace("." + fix, "");
                    String s_bigPic = f_name + "_setprice." + fix;

                    list.add(s_bigPic);
                }
                initProduct(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载产品列表
     *
     * @param list
     */
    private void initProduct(List<String> list) {
        // The adapter holds the filtered list, so grid positions count only the products that were
        // kept.
        ProductAdapter orderAdapter = new ProductAdapter(getActivity(), list);
        productGv.setAdapter(orderAdapter);
        productGv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (view != null) {

                    // Passes the item's image view, not the whole cell, to the grid's own
                    // selection handling.
                    productGv.onItemSelected(parent, view.findViewById(R.id.iv_item_product), pos, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        productGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos is passed on as the payment intent's "number".
                toOrderPage(pos);
            }
        });
        // The grid takes focus once products are loaded.
        productGv.requestFocus();
        productGv.setNextFocusUpId(34952 + position);
    }

    public void initFunData() {
        mHelper = FunSdkHelper.getInstance();
        mHelper.testDebug(funTvTestDebug);// 测试模式开关
        // inited changes only when the SDK calls back, so it stays false until init reports
        // success.
        mHelper.funInit(mActivity, new IFunInitCallback() {

            @Override
            public void onInitSuccess(String message) {
                inited = true;
            }

            @Override
            public void onInitFailed(int code, String message) {
                inited = false;
            }
        });
    }

    private IFunLoginCallback mLoginCallback = new IFunLoginCallback() {

        @Override
        public void onLoginSuccess(final GameAccount result) {
            // Puts the account's user name, type and login id into the log line.
            String accountInfo = "funUserName=" + result.getFunUserName() + ", funUserType="
                    + result.getFunUserType() + ", gameLoginId=" + result.getGameLoginId();
            Log.i("UserFragment", "onLoginSuccess, " + accountInfo);
            // 此处切换到主线程
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MJsdkManager.insertUserFun(result.getGameLoginId(),//fun账号信息
                            result.getGameLoginPwd(), result.getFunUserName(), preferencesManager
                                    .getAuthority());
                }
            });
        }

        @Override
        public void onLoginFailed(int code, String message) {
            // A failed login is only logged; the UI does not change.
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + code);
        }

        @Override
        public void onLoginCancel(int code) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling when the fragment pauses; reloadNum is reset only when a timer existed, so
        // the next reply fills the views and fetches products again.
        if (timer != null) {
            timer.cancel();
            timer = null;
            reloadNum = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This does the same cleanup as onPause, in case a timer was started after the last pause.
        if (timer != null) {
            timer.cancel();
            timer = null;
            reloadNum = 0;
        }
    }

}
