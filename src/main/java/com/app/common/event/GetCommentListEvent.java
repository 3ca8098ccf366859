/*
 * Carries the outcome of loading a comment list.
 */
package com.app.common.event;

import com.app.common.model.Comment;

import java.util.ArrayList;

/**
 * 获取评论列表
 */

public class GetCommentListEvent {
    public boolean isSuccess;
    public String result;
    public ArrayList<Comment> commentList;

    /**
     * Only isSuccess is set here; result and commentList stay null until assigned.
     */
    public GetCommentListEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
