/*
 * Carries only whether sending a Boluo succeeded.
 */
package com.app.common.event;

/**
 * 发布波萝
 */
public class SendBoluoEvent {
    public boolean isSuccess;

    public SendBoluoEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
