package com.app.common.event;

/**
 * 通知提示
 */
public class NotifyTipsEvent {

}
