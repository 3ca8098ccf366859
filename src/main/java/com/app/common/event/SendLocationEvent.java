package com.app.common.event;

import com.app.common.model.AccessInfo;

/**
 * 发送定位
 */

public class SendLocationEvent {
    public boolean isSuccess;
    public AccessInfo accessInfo;
    /**
     * The parameter named userInfo is stored as accessInfo.
     */
    public SendLocationEvent(boolean isSuccess, AccessInfo userInfo) {
        this.isSuccess = isSuccess;
        this.accessInfo = userInfo;
    }
}
