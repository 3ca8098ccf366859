/*
 * Carries the success flag and the user's own Boluo records, both as given to the constructor.
 */
package com.app.common.event;

import com.app.common.model.Boluo;

import java.util.ArrayList;

/**
 * 获取自己的波萝
 */
public class GetOwnBoluoEvent {
    public boolean isSuccess;
    public ArrayList<Boluo> boluoList;

    public GetOwnBoluoEvent(boolean isSuccess, ArrayList<Boluo> boluoList) {
        this.isSuccess = isSuccess;
        this.boluoList = boluoList;
    }
}
