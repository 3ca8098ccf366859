/*
 * Carries the success flag and the user's own Comment entries, both as given to the constructor.
 */
package com.app.common.event;

import com.app.common.model.Comment;

import java.util.ArrayList;

/**
 * 获取自己的评论列表
 */

public class GetOwnCommentEvent {
    public boolean isSuccess;
    public ArrayList<Comment> commentList;
    public GetOwnCommentEvent(boolean isSuccess, ArrayList<Comment> commentList) {
        this.isSuccess = isSuccess;
        this.commentList = commentList;
    }
}
