/*
 * Carries the result of fetching the support list: a success flag and the SupportData entries,
 * both as passed to the constructor.
 */
package com.app.common.event;

import com.app.common.model.SupportData;

import java.util.ArrayList;

/**
 * 获取点赞列表
 */

public class GetAllSupportEvent {
    public boolean isSuccess;
    public ArrayList<SupportData> supportDatas;

    public GetAllSupportEvent(boolean isSuccess, ArrayList<SupportData> supportDatas) {
        this.isSuccess = isSuccess;
        this.supportDatas = supportDatas;
    }
}
