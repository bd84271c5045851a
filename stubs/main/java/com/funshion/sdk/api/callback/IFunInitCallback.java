// Stand-in for the Fun TV sign-in SDK (it can't be had here).
package com.funshion.sdk.api.callback;

/** Stand-in for the Fun TV SDK's init callback (see FunSdkHelper). */
public interface IFunInitCallback {

    void onInitSuccess(String message);

    void onInitFailed(int code, String message);
}
