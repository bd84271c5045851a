// Stand-in for the Fun TV sign-in SDK (it can't be had here).
package com.funshion.sdk.api.callback;

import com.funshion.sdk.api.GameAccount;

/** Stand-in for the Fun TV SDK's login callback (see FunSdkHelper). */
public interface IFunLoginCallback {

    void onLoginSuccess(GameAccount account);

    void onLoginFailed(int code, String message);

    void onLoginCancel(int code);
}
