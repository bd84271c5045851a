/*
 * Holds a topic's cover details as mapped from the server's JSON. There are no setters, so only
 * that mapping fills the fields. Absent fields stay null, and if_cover stays 0.
 */
package com.mj.tv.appstore.pojo;

/**
 * A topic's cover.
 */
public class TopicsRes {

    private int if_cover;
    private String pic_cover;
    private String title;
    private String speaker;
    private String speaker_title;
    private String class_hour;
    private String note;

    public int getIf_cover() {
        return if_cover;
    }

    public String getPic_cover() {
        return pic_cover;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSpeaker_title() {
        return speaker_title;
    }

    public String getClass_hour() {
        return class_hour;
    }

    public String getNote() {
        return note;
    }
}
