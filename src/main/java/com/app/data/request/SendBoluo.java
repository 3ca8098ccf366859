/*
 * Posts a new entry to the server, made of title, content and a flag, and reports the outcome as a
 * SendBoluoEvent on the default EventBus rather than returning it. getData only builds a Volley
 * POST and queues it on the shared queue from DataRequest; the result arrives later through one of
 * the two listeners. getParams builds the form body from the arguments plus the user id and last
 * stored location read through SPUtils. Each path through the listeners posts one event: true only
 * for status 1, false for any other status, a non-JSON body or a Volley error.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.SendBoluoEvent;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBoluo {
    private static final String TAG = "SendBoluo";

    /**
     * Returns at once, so callers must subscribe to SendBoluoEvent to learn whether the post
     * succeeded.
     */
    public static void getData(final Context context, final String title, final String content, final boolean isPush) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:8081/index.php?s=/Api/Artic/addArtic.html",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // Only a body that is not a JSON object reaches the catch. A missing
                            // or non-numeric status makes optInt return 0, which is handled as a
                            // failure.
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            String jsonString = jsonObject.optString("info");
                            // info is only logged and never affects which event is posted.
                            LogTool.i(TAG, "result: " + jsonString);
                            // Case 0 and the default case post the same failure event, so only
                            // status 1 counts as success.
                            switch (status) {
                                case 0:
                                    EventBus.getDefault().post(new SendBoluoEvent(false));
                                    break;
                                case 1:
                                    EventBus.getDefault().post(new SendBoluoEvent(true));
                                    break;
                                default:
                                    EventBus.getDefault().post(new SendBoluoEvent(false));
                                    break;
                            }
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new SendBoluoEvent(false));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Timeouts, connection failures and HTTP error codes all end here and are
                        // reported just like a rejected post.
                        String err = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, err);
                        EventBus.getDefault().post(new SendBoluoEvent(false));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These preferences are read when Volley builds the request body, not when getData
                // is called, so values stored in between are used. Any missing key sends "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                String longitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LONGITUDE, "0");
                String latitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LATITUDE, "0");

                Map<String, String> map = new HashMap<String, String>();
                map.put("title", title);
                map.put("content", content);
                map.put("uid", uid);
                // The flag is inverted for the server: isPush true sends "0" and false sends "1".
                map.put("current_type", isPush ? "0" : "1");
                map.put("longitude", longitude);
                map.put("latitude", latitude);
                return map;
            }
        };
        // Adding the request to the queue starts it asynchronously; context stays captured by
        // getParams until the body is built.
        DataRequest.getInstance(context).getRequestQueue().add(stringRequest);
    }
}
