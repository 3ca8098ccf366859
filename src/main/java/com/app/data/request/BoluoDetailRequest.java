/*
 * Fetches one item's details by id from the server and reports the outcome only through EventBus,
 * never through a return value. getData posts a loading-on event, queues a Volley POST on the
 * request queue from DataRequest, and returns at once. When the reply or error arrives, a listener
 * posts loading-off and then a GetBoluoDetailEvent. The POST body holds the given id plus the user
 * uid read from shared preferences.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.GetBoluoDetailEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.Boluo;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 博落详细信息请求
 */
public class BoluoDetailRequest {
    private static final String TAG = "BoluoDetailRequest";

    /**
     * Callers subscribe to ShowLoadingEvent and GetBoluoDetailEvent before calling. The result
     * comes later in one of the listeners below, each of which posts loading-off before the detail
     * event so a screen can hide its spinner first.
     */
    public static void getData(final Context context, final String id) {
        EventBus.getDefault().post(new ShowLoadingEvent(true));
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getInfo.html";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                EventBus.getDefault().post(new ShowLoadingEvent(false));
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt yields 0 when status is absent or not a number, so a reply such as
                    // {"info":"x"} falls into the failure branch instead of throwing.
                    int status = jsonObject.optInt("status");
                    String result = jsonObject.optString("info");
                    LogTool.i(TAG, "result: " + result);
                    switch (status) {
                        case 1:
                            // On status 1 the info string itself holds the item's JSON, so it is
                            // parsed a second time, with Gson, into a Boluo.
                            Boluo boluo = new Gson().fromJson(result, Boluo.class);
                            EventBus.getDefault().post(new GetBoluoDetailEvent(true, boluo));
                            break;
                        case 0:
                            EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
                            break;
                        default:
                            EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
                            break;
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is reported with the same failure event as a
                    // status 0 reply or a network error.
                    EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
                    LogTool.i(TAG, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new ShowLoadingEvent(false));
                String message = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, "getData failed: " + message);
                EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams while building the POST body, so uid is read at send
                // time. A user with no stored uid is sent as "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("uid", uid);
                return params;
            }
        };

        DataRequest.getInstance(context).getRequestQueue().add(request);
    }

}
