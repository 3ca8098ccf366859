/*
 * Read-only holder; with getters only, its package-private fields can be set only from inside
 * com.app.common.model or by reflection.
 */
package com.app.common.model;

public class Message {
    String news_id;
    String content;
    String latitude;
    String longitude;
    long create_time;

    public String getNews_id() {
        return news_id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return create_time;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
