/*
 * Carries only whether sending a comment succeeded.
 */
package com.app.common.event;

/**
 * 发表评论完成
 */
public class SendCommentEvent {
    public boolean isSuccess;

    public SendCommentEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
