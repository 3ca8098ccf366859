/*
 * Carries the success flag and the Boluo records returned for the new list, both as given to the
 * constructor.
 */
package com.app.common.event;

import com.app.common.model.Boluo;

import java.util.ArrayList;

/**
 * 获取新话列表
 */

public class GetNewListEvent {
    public boolean isSuccess;
    public ArrayList<Boluo> boluoList;
    public GetNewListEvent(boolean isSuccess, ArrayList<Boluo> boluoList) {
        this.isSuccess = isSuccess;
        this.boluoList = boluoList;
    }
}
