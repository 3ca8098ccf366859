/*
 * Base for the Robolectric tests: before each test it grants location permissions, stores a fixed
 * location, sets the ANDROID_ID and starts a StubServer on port 8081. After each test it stops the
 * server and uses reflection to null the static singleton fields of DataRequest, DBOpenHelper,
 * EventBus and LocationManagerProxy, so the next test builds new ones. waitFor pumps the main
 * looper until a condition holds. api, otherUser and post call the stub over HTTP the way other
 * devices would. rows and find read the views a test has built.
 */
package com.app.pineapple;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.app.common.database.DBOpenHelper;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh stub server on loopback, with the app's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Stored as the user's location and passed to the stub when registering and posting, so tests
     * can compare distances and map positions against them.
     */
    protected static final String LAT = "39.9042";
    protected static final String LNG = "116.4074";

    protected Application app;
    protected StubServer server;

    /** Options for the stub server of this test class. */
    protected String[] serverOptions() {
        return new String[0];
    }

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SPUtils.putString(app, "USER_LOCATION_LATITUDE", LAT);
        SPUtils.putString(app, "USER_LOCATION_LONGITUDE", LNG);
        // A device has an ANDROID_ID (the app's device id); Robolectric leaves it null.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-me");
        // Port 8081 is the one api() calls and the one DataRequestTest's replacement server binds.
        server = StubServer.start(8081, serverOptions());
    }

    @After
    public void tearDownApp() throws Exception {
        server.stop();
        // The names given here must match the static fields those classes hold.
        DataRequest dataRequest = ReflectionHelpers.getStaticField(DataRequest.class, "mInstance");
        if (dataRequest != null) {
            // Stops the request queue so its threads do no more work once the singleton is
            // dropped.
            dataRequest.getRequestQueue().stop();
        }
        ReflectionHelpers.setStaticField(DataRequest.class, "mInstance", null);
        DBOpenHelper helper = ReflectionHelpers.getStaticField(DBOpenHelper.class, "instance");
        if (helper != null) {
            // The database is closed before the helper reference is dropped.
            helper.close();
        }
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "instance", null);
        // A new default EventBus means subscribers left registered by this test get nothing in the
        // next one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocationManagerProxy.class, "sInstance", null);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 s of wall-clock time; the loop ends in fail when it passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock forward 50 ms and runs the tasks that come
            // due, including main-thread event handlers. The 10 ms sleep below lets background
            // threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Calls the stub server directly, as another device would; returns the JSON answer. */
    protected static JSONObject api(String name, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // keyValues are key, value pairs and only the values are URL-encoded: ("id", "1",
        // "content", "a b") gives "id=1&content=a+b". An odd count makes keyValues[i + 1] go out
        // of bounds.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:8081/index.php?s=/Api/Artic/" + name + ".html").openConnection();
        // Sending a body turns the request into a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // The answer is decoded as UTF-8 and must be a JSON object, otherwise the constructor
        // throws.
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Registers another device and returns its uid. */
    protected static String otherUser(String deviceId) throws Exception {
        // The uid is read from the info object of the setAccount answer.
        return api("setAccount", "mid", deviceId, "latitude", LAT, "longitude", LNG)
                .getJSONObject("info").getString("uid");
    }

    /** Posts as uid at the given place and returns the new post's id. */
    protected static String post(String uid, String content, String lat, String lng, boolean pushed)
            throws Exception {
        // current_type is "0" when pushed and "1" otherwise; the new post's id comes back as info.
        return api("addArtic", "uid", uid, "title", "", "content", content, "latitude", lat,
                "longitude", lng, "current_type", pushed ? "0" : "1").getString("info");
    }

    /** The content texts of the rows a list shows. */
    protected static List<String> rows(ListView listView) {
        List<String> texts = new ArrayList<>();
        // Positions run from 0 up to the count minus footer rows, so this reads data rows only
        // when the list has no header rows. Each row must have an R.id.content TextView.
        for (int i = 0; i < listView.getAdapter().getCount() - listView.getFooterViewsCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            texts.add(((TextView) row.findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    /** Finds the first descendant of the given type. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child order; the root itself counts as a match.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
