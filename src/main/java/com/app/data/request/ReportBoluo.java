/*
 * Sends a report for the item with the given id and tells subscribers through ReportBoluoEvent
 * whether the server accepted it. getData queues a POST with the id and a fixed report field, then
 * returns. The response listener posts true only for status 1. Every other status, a non-JSON body
 * and a network error all post false. No uid and no loading events are sent.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.ReportBoluoEvent;
import com.app.common.util.LogTool;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报
 */
public class ReportBoluo {

    private static final String TAG = "ReportBoluo";

    /**
     * Returns right after queueing, and the outcome arrives later as a ReportBoluoEvent. id is
     * placed in the form body exactly as given.
     */
    public static void getData(final Context context, final String id) {
        // 请求地址
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/report.html";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            String info = jsonObject.optString("info");
                            // Only status 1 counts as accepted. A missing or non-numeric status
                            // reads as 0 through optInt and so reports false.
                            switch (status) {
                                case 1:
                                    EventBus.getDefault().post(new ReportBoluoEvent(true));
                                    break;

                                case 0:
                                default:
                                    EventBus.getDefault().post(new ReportBoluoEvent(false));
                                    break;
                            }
                        } catch (JSONException e) {
                            // This catch also covers a body that is not a JSON object, which
                            // reports the same false as a rejected report.
                            EventBus.getDefault().post(new ReportBoluoEvent(false));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String errorMessage = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, errorMessage);
                        EventBus.getDefault().post(new ReportBoluoEvent(false));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body carries just the id and report=1, and it is built when Volley sends the
                // request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("report", "1");
                return params;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }

}
