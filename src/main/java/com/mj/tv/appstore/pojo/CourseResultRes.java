/*
 * One course entry. It is Serializable along with Course so that a whole page can be passed
 * between activities. VideoAuthActivity matches sourceid to pick the video to play.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;

public class CourseResultRes implements Serializable {

    private String sourceid;
    private String title;
    private String pictureHd;
    private String pictureSd;
    /** 0 is a free course. */
    private int isFree;
    private String videoUrl;
    /**
     * Must be Serializable too, as Coursekind is, or serializing a course with a kind fails.
     */
    private Coursekind coursekind;

    public String getSourceid() {
        return sourceid;
    }

    public String getTitle() {
        return title;
    }

    public String getPictureHd() {
        return pictureHd;
    }

    public String getPictureSd() {
        return pictureSd;
    }

    public int getIsFree() {
        return isFree;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCoursekind(Coursekind coursekind) {
        this.coursekind = coursekind;
    }
}
