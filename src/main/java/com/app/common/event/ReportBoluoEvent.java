/*
 * Carries only whether reporting a Boluo succeeded.
 */
package com.app.common.event;

/**
 * 举报波萝完成
 */
public class ReportBoluoEvent {
    public boolean isSuccess;

    public ReportBoluoEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
