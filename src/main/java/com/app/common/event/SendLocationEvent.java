/*
 * Carries the success flag of sending the location together with the AccessInfo it returned.
 */
package com.app.common.event;

import com.app.common.model.AccessInfo;

/**
 * 发送定位
 */

public class SendLocationEvent {
    public boolean isSuccess;
    public AccessInfo accessInfo;
    public SendLocationEvent(boolean isSuccess, AccessInfo accessInfo) {
        this.isSuccess = isSuccess;
        this.accessInfo = accessInfo;
    }
}
