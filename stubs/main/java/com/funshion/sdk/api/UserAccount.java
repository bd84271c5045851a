// Stand-in for the Fun TV sign-in SDK (it can't be had here).
package com.funshion.sdk.api;

/**
 * Stand-in for the Fun TV SDK's account (see FunSdkHelper).
 */
public class UserAccount {

    final String userName;
    final String loginId;
    final String password;

    public UserAccount(String userName, String loginId, String password) {
        this.userName = userName;
        this.loginId = loginId;
        this.password = password;
    }
}
