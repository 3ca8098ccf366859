/*
 * Drives DataRequest against the loopback stub server set up by AppTestBase, or against a
 * replacement HttpServer on the same port that gives one fixed answer. Collectors registered on
 * the default EventBus record the events the requests end in. waitFor idles the main looper, which
 * is where the onEventMainThread handlers run. The tests check success and failure for sends and
 * own-list reads, failure when the server is down or answers an unknown status or a non-numeric
 * score, and that a first page with no rows empties the cached tables without crashing a thread.
 */
package com.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.common.database.BoluoDbManager;
import com.app.common.event.GetOwnBoluoEvent;
import com.app.common.event.SendBoluoEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.Boluo;
import com.app.common.util.SPUtils;
import com.app.pineapple.AppTestBase;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataRequestTest extends AppTestBase {

    /**
     * Queues send and own-list events in arrival order; next waits until one is there, removes it,
     * and the cast throws if an event of another type came first.
     */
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
        // Registers a user on the stub and stores its uid as the app's uid, so the requests below
        // are made as that user.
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

        // With the stub stopped, the next request fails at the network; clearing the log leaves
        // only that request's log lines to check.
        server.stop();
        ShadowLog.clear();
        request.sendBoluo("", "没人接收", false);
        assertFalse(events.next(SendBoluoEvent.class).isSuccess);
        assertEquals("网络异常，请检查网络", ShadowLog.getLogsForTag("SendBoluo").get(0).msg);
        EventBus.getDefault().unregister(events);
    }

    /** Every event a request ends in, by class name, with its isSuccess. */
    public static class Outcomes {
        /**
         * A TreeMap keyed by simple class name keeps the names sorted, so the assertion below
         * lists them alphabetically whatever the arrival order. A second event of the same class
         * overwrites the first.
         */
        final Map<String, Object> received = new TreeMap<>();

        @Subscribe
        public void onEventMainThread(Object event) throws Exception {
            // Every other event this handler receives must have a public isSuccess field,
            // otherwise getField throws.
            if (!(event instanceof ShowLoadingEvent)) {
                received.put(event.getClass().getSimpleName(), event.getClass().getField("isSuccess").get(event));
            }
        }
    }

    /** Replaces the stub server with one that gives every request the same answer. */
    private static HttpServer answerAllWith(final String[] body) throws Exception {
        // Binds the same port the app calls, so the stub must be stopped first or the bind fails.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        http.createContext("/", exchange -> {
            // The body is read from the array on each request, so a test can change later answers
            // by assigning body[0].
            byte[] bytes = body[0].getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return http;
    }

    @Test
    public void anUnknownStatusOrScoreEndsInTheFailureEventOfEachRequest() throws Exception {
        server.stop();
        String[] body = {"{\"status\":-1,\"info\":\"7\"}"};
        HttpServer http = answerAllWith(body);
        try {
            DataRequest request = DataRequest.getInstance(app);
            Outcomes outcomes = new Outcomes();
            EventBus.getDefault().register(outcomes);
            request.getBoluoDetail("boluo_new", "1");
            request.getUserInfo();
            request.getRecomment(1);
            request.getNewList(1, LNG, LAT);
            request.getFullColor();
            request.checkUpdate();
            request.deleteOwnComment("1");
            request.getCommentList("1", 1);
            // Eight distinct event names means each of the eight requests has ended.
            waitFor(() -> outcomes.received.size() == 8);
            assertEquals(Arrays.asList("CheckUpdateEvent", "DeleteOwnCommentEvent", "GetBoluoDetailEvent",
                    "GetCommentListEvent", "GetFullScoreEvent", "GetNewListEvent", "GetRecommentEvent",
                    "GetUserInfoFinishEvent"), new ArrayList<>(outcomes.received.keySet()));
            assertEquals(Arrays.asList(false, false, false, false, false, false, false, false),
                    new ArrayList<>(outcomes.received.values()));

            // A score that is no number is a failure too.
            outcomes.received.clear();
            body[0] = "{\"status\":1,\"info\":\"many\"}";
            request.getFullColor();
            waitFor(() -> outcomes.received.containsKey("GetFullScoreEvent"));
            assertEquals(false, outcomes.received.get("GetFullScoreEvent"));
        } finally {
            // A delay of 0 frees the port at once for the next test.
            http.stop(0);
        }
    }

    @Test
    public void aFirstPageWithoutRowsEmptiesTheCacheAndCrashesNoThread() throws Exception {
        server.stop();
        // Status 1 with an empty info is a successful answer carrying no rows.
        HttpServer http = answerAllWith(new String[]{"{\"status\":1,\"info\":\"\"}"});
        List<Throwable> crashes = new ArrayList<>();
        // The requests run on other threads, where an uncaught exception would not fail the test,
        // so every throwable is collected and checked at the end; the old handler is restored in
        // finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            BoluoDbManager dbManager = new BoluoDbManager(app);
            String[] tables = {"story", "recomment", "boluo_new"};
            // One row in each table, so emptying the cache can be seen.
            for (String table : tables) {
                Boluo old = new Boluo();
                old.setId("1");
                old.setContent("old");
                dbManager.addBoluo(table, old);
            }
            Outcomes outcomes = new Outcomes();
            EventBus.getDefault().register(outcomes);
            DataRequest request = DataRequest.getInstance(app);
            request.getStory(1);
            request.getRecomment(1);
            request.getNewList(1, LNG, LAT);
            waitFor(() -> outcomes.received.size() == 3);
            assertEquals(Arrays.asList(true, true, true), new ArrayList<>(outcomes.received.values()));
            // The tables may be emptied after the events arrive, so this waits separately.
            waitFor(() -> dbManager.getBoluoList("story").isEmpty() && dbManager.getBoluoList("recomment").isEmpty()
                    && dbManager.getBoluoList("boluo_new").isEmpty());
            // Gives a late crash on another thread time to reach the handler before the list is
            // checked.
            Thread.sleep(300);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            http.stop(0);
        }
    }
}
