/*
 * Holder for one comment; only support and is_support have setters, because those are the values
 * changed in place after a vote or a cancelled vote, and everything else is read-only.
 */
package com.app.common.model;

public class Comment {
    String id;
    String news_id;
    String content;
    /**
     * Same text codes as a post's vote status; a cancelled vote writes "0" back here.
     */
    String is_support;
    String latitude;
    String longitude;
    int support;
    long create_time;

    public String getId() {
        return id;
    }

    public String getNewsId() {
        return news_id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return create_time;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public String getIs_support() {
        return is_support;
    }

    public void setIs_support(String is_support) {
        this.is_support = is_support;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
