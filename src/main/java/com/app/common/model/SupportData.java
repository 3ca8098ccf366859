/*
 * Holds one support action: a news id, a comment id and an int support type, each with a getter
 * and setter. This class does not define what the support type values mean.
 */
package com.app.common.model;

public class SupportData {
    String news_id;
    String comment_id;
    int support_type;

    public String getNewsId(){
        return news_id;
    }

    public void setNewsId(String news_id){
        this.news_id = news_id;
    }

    public String getCommentId(){
        return comment_id;
    }

    public void setCommentId(String comments_id){
        this.comment_id = comments_id;
    }

    public int getSupportType(){
        return support_type;
    }

    public void setSupportType(int support_type){
        this.support_type = support_type;
    }

}
