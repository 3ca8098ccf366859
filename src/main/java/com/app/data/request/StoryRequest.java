/*
 * Loads one page of stories from the server, publishes it as a GetStoryEvent on the default
 * EventBus, and caches it in the local story table. getData posts ShowLoadingEvent(true) before
 * queueing the Volley POST, and each listener posts ShowLoadingEvent(false) first, so a loading
 * indicator covers the request's lifetime. On status 1 or 2 the info field is parsed by Gson into
 * a list of Boluo, which is posted at once and then written to the database on a new background
 * thread. Other statuses, a non-JSON body and Volley errors post a failure with a null list.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.database.BoluoDbManager;
import com.app.common.database.DBOpenHelper;
import com.app.common.event.GetStoryEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.Boluo;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryRequest {
    private static final String TAG = "StoryRequest";

    /**
     * For the cache, only page 1 clears the stored stories; any other page number appends its
     * stories to those already stored.
     */
    public static void getData(final Context context, final int page) {
        EventBus.getDefault().post(new ShowLoadingEvent(true));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:8081/index.php?s=/Api/Artic/getList.html",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Hidden before parsing, so the indicator goes away even when the body is
                        // not JSON.
                        EventBus.getDefault().post(new ShowLoadingEvent(false));
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            String jsonString = jsonObject.optString("info");
                            switch (status) {
                                case 0:
                                    // A status 0 whose info is exactly "-2" is posted as success
                                    // with a null list, so subscribers must handle null on a true
                                    // event; any other info with status 0 is a failure.
                                    if (jsonString.equals("-2")) {
                                        EventBus.getDefault().post(new GetStoryEvent(true, null));
                                    } else {
                                        EventBus.getDefault().post(new GetStoryEvent(false, null));
                                    }
                                    break;
                                // Status 2 falls through to the status 1 handling, so both are
                                // treated alike.
                                case 2:
                                case 1:
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<Boluo>>() {}.getType();
                                    // Declared final so the background thread can read it; the
                                    // same list instance goes to subscribers and to the cache
                                    // writer.
                                    final ArrayList<Boluo> boluos=gson.fromJson(jsonString, listType);
                                    // Subscribers are notified before caching starts, so they do
                                    // not wait on database writes.
                                    EventBus.getDefault().post(new GetStoryEvent(true,boluos));

                                    // store the received stories in the local database off the main thread
                                    final BoluoDbManager dbManager = new BoluoDbManager(context);
                                    // Nothing waits for this thread, so code reading the cache
                                    // right after the event may not yet see the new rows.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 第一页替换旧缓存，离线时读回的是最新的一页
                                            if (page == 1) {
                                                dbManager.deleteAll(DBOpenHelper.Story_TableName);
                                            }
                                            if (boluos == null) { // 没有内容的一页
                                                return;
                                            }
                                            // Rows are added one at a time, in the order the
                                            // server returned them.
                                            for (Boluo boluo : boluos) {
                                                dbManager.addBoluo(DBOpenHelper.Story_TableName, boluo);
                                            }
                                        }
                                    }).start();
                                    break;
                                default:
                                    // Any status other than 0, 1 or 2 posts failure.
                                    EventBus.getDefault().post(new GetStoryEvent(false, null));
                                    break;
                            }
                        } catch (JSONException e) {
                            // Only a body that is not a JSON object lands here; loading was
                            // already hidden above.
                            LogTool.i(TAG, e.getMessage());
                            EventBus.getDefault().post(new GetStoryEvent(false, null));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Loading is cleared on this path too, so every ShowLoadingEvent(true) from
                // getData is paired with a false.
                EventBus.getDefault().post(new ShowLoadingEvent(false));
                String err = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, err);
                EventBus.getDefault().post(new GetStoryEvent(false, null));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read when Volley builds the body; a missing location sends "0".
                String longitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LONGITUDE, "0");
                String latitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LATITUDE, "0");

                Map<String, String> map = new HashMap<String, String>();
                // order, type and content_type are fixed, so only page and the stored location
                // vary between calls.
                map.put("order", "1");
                map.put("type", "1");
                map.put("longitude", longitude);
                map.put("latitude", latitude);
                map.put("page", String.valueOf(page));
                map.put("content_type", "1");
                return map;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(stringRequest);
    }
}
