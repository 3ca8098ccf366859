/*
 * Carries the outcome of a support or against vote on a Boluo and the Boluo concerned.
 */
package com.app.common.event;

import com.app.common.model.Boluo;

/**
 * 支持赞同反对波萝
 */
public class SupportBoluoFinishEvent {
    public boolean isSuccess;
    public Boluo boluo;
    public boolean isGood;
    /**
     * The constructor takes isGood before the Boluo, unlike the field order, so arguments must
     * follow this signature.
     */
    public SupportBoluoFinishEvent(boolean isSuccess, boolean isGood, Boluo boluo) {
        this.isSuccess = isSuccess;
        this.boluo = boluo;
        this.isGood = isGood;
    }
}
