/*
 * Carries the outcome of cancelling support on a comment; fields start false and null.
 */
package com.app.common.event;

import com.app.common.model.Comment;

/**
 * 取消评论点赞
 */

public class CancelCommentSupportEvent {
    public boolean isSuccess;
    public Comment comment;
}
