// Stand-in for the Fun TV sign-in SDK (it can't be had here).
package com.funshion.sdk.api;

/**
 * Stand-in for the Fun TV SDK's login result (see FunSdkHelper).
 */
public class GameAccount {

    private final UserAccount account;

    GameAccount(UserAccount account) {
        this.account = account;
    }

    public String getFunUserName() {
        return account.userName;
    }

    public String getFunUserType() {
        return "fun";
    }

    public String getGameLoginId() {
        return account.loginId;
    }

    public String getGameLoginPwd() {
        return account.password;
    }
}
