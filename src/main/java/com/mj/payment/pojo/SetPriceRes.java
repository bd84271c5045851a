package com.mj.payment.pojo;

import java.util.List;

public class SetPriceRes {

    /**
     * Null when the JSON lacks a result field.
     */
    private List<SetPriceApk> result;

    public List<SetPriceApk> getResult() {
        return result;
    }
}
