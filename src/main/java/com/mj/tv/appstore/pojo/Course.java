/*
 * One page of courses. It is Serializable so that it can travel as the course Intent extra that
 * VideoAuthActivity reads.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a topic group's courses.
 */
public class Course implements Serializable {

    private boolean hasNext;
    private int nextPage;
    /**
     * Starts empty, so getResultRes is not null unless something sets the list to null.
     */
    private List<CourseResultRes> resultRes = new ArrayList<>();

    public boolean isHasNext() {
        return hasNext;
    }

    public int getNextPage() {
        return nextPage;
    }

    public List<CourseResultRes> getResultRes() {
        return resultRes;
    }

    public void setResultRes(List<CourseResultRes> resultRes) {
        this.resultRes = resultRes;
    }
}
