/*
 * Carries the success flag of a user-info request together with the UserInfo it produced.
 */
package com.app.common.event;

import com.app.common.model.UserInfo;

/**
 * 获取用户信息完成
 */
public class GetUserInfoFinishEvent {
    public boolean isSuccess;
    public UserInfo userInfo;

    public GetUserInfoFinishEvent(boolean isSuccess, UserInfo userInfo) {
        this.isSuccess = isSuccess;
        this.userInfo = userInfo;
    }
}
