/*
 * Plain holder for one post, with a getter and setter per field; counts are ints, coordinates and
 * the vote status are strings, and create_time is a long.
 */
package com.app.common.model;

public class Boluo {
    String id;
    String title;
    String content;
    String uid;
    /**
     * Coordinates stay as decimal text; the detail screen parses them with Double.valueOf to
     * measure distance.
     */
    String longitude;
    String latitude;
    /**
     * Vote status code: the detail screen treats "1" as a good vote, "2" as a bad vote and "0" as
     * no vote.
     */
    String is_support;
    /**
     * Support, against and comment are counts shown as numbers on screen.
     */
    int support;
    int against;
    int comment;
    long create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getIs_support() {
        return is_support;
    }

    public void setIs_support(String is_support) {
        this.is_support = is_support;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getAgainst() {
        return against;
    }

    public void setAgainst(int against) {
        this.against = against;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public long getCreateTime() {
        return create_time;
    }

    /**
     * The create_time accessors are named getCreateTime/setCreateTime, while the field keeps its
     * underscore name.
     */
    public void setCreateTime(long create_time) {
        this.create_time = create_time;
    }
}
