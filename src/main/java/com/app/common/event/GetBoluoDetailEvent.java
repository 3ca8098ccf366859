/*
 * Carries the success flag of a detail request together with the single Boluo it loaded.
 */
package com.app.common.event;

import com.app.common.model.Boluo;

/**
 * 获取波萝详情
 */

public class GetBoluoDetailEvent {
    public boolean isSuccess;
    public Boluo boluo;

    public GetBoluoDetailEvent(boolean isSuccess, Boluo boluo) {
        this.isSuccess = isSuccess;
        this.boluo = boluo;
    }
}
