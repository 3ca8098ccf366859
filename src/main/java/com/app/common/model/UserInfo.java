/*
 * Read-only holder for a user's name, score, range and levelicon, all kept as strings and exposed
 * only through getters.
 */
package com.app.common.model;

public class UserInfo {
    String name;
    String score;
    String range;
    String levelicon;

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getRange() {
        return range;
    }

    public String getLevelicon() {
        return levelicon;
    }
}
