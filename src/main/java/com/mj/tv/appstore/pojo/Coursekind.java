/*
 * Serializable so it can be held inside a CourseResultRes that is passed in an Intent.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;

public class Coursekind implements Serializable {

    private String kindname;
}
