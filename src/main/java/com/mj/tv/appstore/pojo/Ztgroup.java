/*
 * Carries one topic group's id into a course page's arguments. It is Serializable because
 * Bundle.putSerializable requires it.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;

/**
 * A topic group: one tab of the main screen.
 */
public class Ztgroup implements Serializable {

    private String zhztinfoid;

    public Ztgroup(String zhztinfoid) {
        this.zhztinfoid = zhztinfoid;
    }

    public String getZhztinfoid() {
        return zhztinfoid;
    }
}
