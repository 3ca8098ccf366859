/*
 * Carries the success flag and the NewComment entries; typed as List, so any List implementation
 * is accepted.
 */
package com.app.common.event;

import com.app.common.model.NewComment;

import java.util.List;

/**
 * 获取最新评论
 */

public class GetNewCommentEvent {
    public boolean isSuccess;
    public List<NewComment> newComments;

    public GetNewCommentEvent(boolean isSuccess, List<NewComment> newComments) {
        this.isSuccess = isSuccess;
        this.newComments = newComments;
    }
}
