package com.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.common.event.GetOwnBoluoEvent;
import com.app.common.event.SendBoluoEvent;
import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class DataRequestTest extends AppTestBase {

    public static class Events {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(SendBoluoEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onEventMainThread(GetOwnBoluoEvent event) {
            received.add(event);
        }

        <T> T next(Class<T> type) throws Exception {
            waitFor(() -> !received.isEmpty());
            return type.cast(received.remove(0));
        }
    }

    @Test
    public void requestsReachTheServerByBothHostNamesAndFailuresEndInTheFailureEvent() throws Exception {
        SPUtils.putString(app, "USER_UID", otherUser("device-me"));
        DataRequest request = DataRequest.getInstance(app);
        Events events = new Events();
        EventBus.getDefault().register(events);

        // addArtic goes to api.example, getMyList to app-server.example
        request.sendBoluo("", "第一条菠萝", false);
        assertTrue(events.next(SendBoluoEvent.class).isSuccess);
        request.getOwnBoluoList(1);
        GetOwnBoluoEvent own = events.next(GetOwnBoluoEvent.class);
        assertTrue(own.isSuccess);
        assertEquals("第一条菠萝", own.boluoList.get(0).getContent());

        request.sendBoluo("", "", false); // the server answers status 0
        assertFalse(events.next(SendBoluoEvent.class).isSuccess);

        server.stop();
        ShadowLog.clear();
        request.sendBoluo("", "没人接收", false);
        assertFalse(events.next(SendBoluoEvent.class).isSuccess);
        assertEquals("网络异常，请检查网络", ShadowLog.getLogsForTag("SendBoluo").get(0).msg);
        EventBus.getDefault().unregister(events);
    }
}
