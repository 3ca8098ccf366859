/*
 * Reports whether deleting one's own Boluo succeeded and which boluoId it concerned.
 */
package com.app.common.event;

/**
 * 删除自己波萝
 */
public class DeleteOwnBoluoEvent {
    public boolean isSuccess;
    public String boluoId;

    public DeleteOwnBoluoEvent(boolean isSuccess, String boluoId) {
        this.isSuccess = isSuccess;
        this.boluoId = boluoId;
    }
}
