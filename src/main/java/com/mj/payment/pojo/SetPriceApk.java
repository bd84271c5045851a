/*
 * Holds one product as mapped from the server's JSON. There are no setters, so only that mapping
 * fills the fields.
 */
package com.mj.payment.pojo;

/**
 * A product on sale.
 */
public class SetPriceApk {

    /** Days the product grants. */
    private String deadline;
    private String v2_setprice_apk_big_prcture;

    public String getDeadline() {
        return deadline;
    }

    public String getV2_setprice_apk_big_prcture() {
        return v2_setprice_apk_big_prcture;
    }
}
