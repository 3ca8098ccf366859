/*
 * Removes the current user's support from an item on the server and publishes the result as a
 * CancelSupportEvent. getData queues a Volley POST with the item id and stored uid, then returns
 * without posting loading events. The listener parses status and info: status 1 returns the
 * updated item as JSON in info, which is attached to the success event.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.CancelSupportEvent;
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
 * 取消支持
 */
public class CancelSupport {
    private static final String TAG = "CancelSupport";

    /**
     * Callers subscribe to CancelSupportEvent beforehand, because the method itself returns
     * nothing and the reply is handled asynchronously.
     */
    public static void getData(final Context context, final String id) {
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/deleteSupport.html";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.optInt("status");
                    String result = jsonObject.optString("info");
                    LogTool.i(TAG, result);
                    switch (status) {
                        case 1:
                            // The server's copy of the item replaces local guesses about its
                            // support state once a subscriber applies it.
                            Boluo boluo = new Gson().fromJson(result, Boluo.class);
                            CancelSupportEvent cancelSupportEvent = new CancelSupportEvent();
                            cancelSupportEvent.isSuccess = true;
                            cancelSupportEvent.boluo = boluo;
                            EventBus.getDefault().post(cancelSupportEvent);
                            break;
                        case 0:
                            CancelSupportEvent failEvent = new CancelSupportEvent();
                            failEvent.isSuccess = false;
                            EventBus.getDefault().post(failEvent);
                            break;
                        default:
                            EventBus.getDefault().post(new CancelSupportEvent());
                            break;
                    }
                } catch (JSONException e) {
                    // Non-JSON bodies are reported as failure, with the parser message logged for
                    // diagnosis.
                    CancelSupportEvent cancelSupportEvent = new CancelSupportEvent();
                    cancelSupportEvent.isSuccess = false;
                    EventBus.getDefault().post(cancelSupportEvent);
                    LogTool.i(TAG, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String message = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, message);
                CancelSupportEvent cancelSupportEvent = new CancelSupportEvent();
                cancelSupportEvent.isSuccess = false;
                EventBus.getDefault().post(cancelSupportEvent);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these params while building the POST body, so uid reflects
                // preferences at send time, defaulting to "0".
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
