/*
 * Holds three string values, an IM account, a level icon and a uid, with a getter and setter for
 * each. The fields are package-private, so same-package code can also read them directly.
 */
package com.app.common.model;

public class AccessInfo {
    String im_account;
    String levelicon;
    String uid;


    public String getImAccount(){
        return im_account;
    }

    public void setImAccount(String account){
        im_account = account;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLevelicon() {
        return levelicon;
    }

    public void setLevelicon(String levelicon) {
        this.levelicon = levelicon;
    }
}
