/*
 * Turns reply text into typed objects with Gson; callers cast the returned Object.
 */
package com.mj.payment.utils;

import com.google.gson.Gson;

public class FinalJson {

    /**
     * Maps the JSON onto the class; null where it can't.
     */
    public static Object changeToObject(String json, Class<?> clazz) {
        try {
            // Gson returns null for null input, so a failed request's null reply also maps to
            // null.
            return new Gson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
