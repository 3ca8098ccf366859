/*
 * Fetches a single integer from the server with a GET request and reports it through EventBus as a
 * GetFullScoreEvent. getData builds a Volley StringRequest and adds it to the shared queue from
 * DataRequest. The result arrives later in one of two listeners, and each outcome they handle ends
 * in one posted event, whether it succeeds or fails. Failures carry false and 0.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetFullScoreEvent;
import com.app.common.util.LogTool;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取满分数
 */
public class GetFullScore {

    private static final String TAG = "GetFullScore";

    /**
     * There is no body and there are no parameters: the GET carries only the URL. The method
     * returns right after queueing, and the answer comes later on the event bus.
     */
    public static void getData(Context context) {
        // 请求地址
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getBgNum.html";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt yields 0 when status is missing or not a number, so a
                            // malformed reply falls into the default branch instead of throwing.
                            int status = jsonObject.optInt("status");
                            final String info = jsonObject.optString("info");
                            switch (status) {
                                case 1:
                                    // info carries the number as text. For example, "100" becomes
                                    // (true, 100), while text such as "abc" throws
                                    // NumberFormatException, which the catch below turns into
                                    // (false, 0).
                                    EventBus.getDefault().post(new GetFullScoreEvent(true, Integer.valueOf(info)));
                                    break;
                                default:
                                    EventBus.getDefault().post(new GetFullScoreEvent(false, 0));
                                    break;
                            }
                        } catch (JSONException | NumberFormatException e) {
                            EventBus.getDefault().post(new GetFullScoreEvent(false, 0));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String errorMessage = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, errorMessage);
                        EventBus.getDefault().post(new GetFullScoreEvent(false, 0));
                    }
                });
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }

}
