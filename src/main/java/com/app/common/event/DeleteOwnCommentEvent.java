/*
 * Reports whether deleting one's own comment succeeded and which commentId it concerned.
 */
package com.app.common.event;

/**
 * 删除自己评论
 */
public class DeleteOwnCommentEvent {
    public boolean isSuccess;
    public String commentId;

    public DeleteOwnCommentEvent(boolean isSuccess, String commentId) {
        this.isSuccess = isSuccess;
        this.commentId = commentId;
    }
}
