// Stand-in for the Fun TV sign-in SDK (it can't be had here).
package com.funshion.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.funshion.sdk.api.callback.IFunInitCallback;
import com.funshion.sdk.api.callback.IFunLoginCallback;

/**
 * Stand-in for the Fun TV sign-in SDK, which can't be had here: init succeeds, and it has a
 * default account, which a login answers with, only when a test's own call sets one.
 */
public class FunSdkHelper {

    private static final FunSdkHelper instance = new FunSdkHelper();
    private static UserAccount defAccount;

    public static FunSdkHelper getInstance() {
        return instance;
    }

    public static void setDefAccount(UserAccount account) {
        defAccount = account;
    }

    public void testDebug(boolean debug) {
    }

    public void funInit(Context context, IFunInitCallback callback) {
        callback.onInitSuccess("init");
    }

    public UserAccount funGetDefAccount() {
        return defAccount;
    }

    public void funShowLoginOptions(Activity activity, IFunLoginCallback callback) {
        if (defAccount == null) {
            callback.onLoginFailed(-1, "no account");
        } else {
            callback.onLoginSuccess(new GameAccount(defAccount));
        }
    }
}
