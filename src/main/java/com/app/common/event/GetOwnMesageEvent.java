/*
 * Carries the success flag and the Message entries of the message list, both as given to the
 * constructor.
 */
package com.app.common.event;

import com.app.common.model.Message;

import java.util.ArrayList;

/**
 * 获取消息列表
 */

public class GetOwnMesageEvent {
    public boolean isSuccess;
    public ArrayList<Message> messageList;
    public GetOwnMesageEvent(boolean isSuccess, ArrayList<Message> messageList) {
        this.isSuccess = isSuccess;
        this.messageList = messageList;
    }
}
