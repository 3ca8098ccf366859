/*
 * Carries the outcome of cancelling support on a Boluo; fields start false and null.
 */
package com.app.common.event;

import com.app.common.model.Boluo;

/**
 * 取消波萝点赞
 */
public class CancelSupportEvent {
    public boolean isSuccess;
    public Boluo boluo;

}
