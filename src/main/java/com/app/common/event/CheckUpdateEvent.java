/*
 * Pairs the update check's success flag with the AppInfo it produced, both set in the constructor.
 */
package com.app.common.event;

import com.app.common.model.AppInfo;

/**
 * 检测版本更新
 */
public class CheckUpdateEvent {
    public boolean isSuccess;
    public AppInfo appInfo;

    public CheckUpdateEvent(boolean isSuccess, AppInfo appInfo) {
        this.isSuccess = isSuccess;
        this.appInfo = appInfo;
    }
}
