/*
 * Holds the request code that identifies the payment page's result.
 */
package com.mj.sdk.utils;

public class Constans {

    /** Request code of the payment page. */
    public static final int PAY_REQUEST_PAY_CASH_CODE = 1001;
}
