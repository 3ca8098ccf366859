/*
 * Carries the outcome of supporting a comment: the comment id, the vote direction and the support
 * count.
 */
package com.app.common.event;

/**
 * 点赞评论完成
 */

public class SupportCommentFinishEvent {
    public boolean isSuccess;
    public String commentId;
    public boolean isGood;
    public int supportCount;

    /**
     * Argument order is isSuccess, commentId, isGood, supportCount; supportCount is stored as
     * given, not computed here.
     */
    public SupportCommentFinishEvent(boolean isSuccess, String commentId, boolean isGood, int supportCount) {
        this.isSuccess = isSuccess;
        this.commentId = commentId;
        this.isGood = isGood;
        this.supportCount = supportCount;
    }
}
