/*
 * Tells a receiver whether a loading indicator should be shown, true meaning show.
 */
package com.app.common.event;

public class ShowLoadingEvent {
    public boolean isShow;

    public ShowLoadingEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
