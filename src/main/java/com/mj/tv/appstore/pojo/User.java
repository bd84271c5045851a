/*
 * The user record the server returns, read only after JSON mapping. Missing fields stay null, and
 * uLoginState stays 0. VideoAuthActivity decides playback from pEndTime alone.
 */
package com.mj.tv.appstore.pojo;

public class User {

    private String uCode;
    private String pName;
    /** Expiry, yyyy-MM-dd HH:mm:ss; empty when the user has bought nothing. */
    private String pEndTime;
    private String uPhoneNum;
    /** 1 when the bound phone may log in. */
    private int uLoginState;
    private String bindPhoneImageUrl;

    public String getuCode() {
        return uCode;
    }

    public String getpName() {
        return pName;
    }

    /**
     * Parsed by com.mj.app.utils.DateUtils.toDate. Empty text fails to parse, which
     * VideoAuthActivity treats as unpaid.
     */
    public String getpEndTime() {
        return pEndTime;
    }

    public String getuPhoneNum() {
        return uPhoneNum;
    }

    public int getuLoginState() {
        return uLoginState;
    }

    public String getBindPhoneImageUrl() {
        return bindPhoneImageUrl;
    }
}
