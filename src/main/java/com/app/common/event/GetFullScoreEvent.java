/*
 * Carries the success flag of the full-score request and the integer score it returned.
 */
package com.app.common.event;

/**
 * 获取满分颜色
 */
public class GetFullScoreEvent {
    public boolean isSuccess;
    public int fullScore;

    public GetFullScoreEvent(boolean isSuccess, int fullScore) {
        this.isSuccess = isSuccess;
        this.fullScore = fullScore;
    }
}
