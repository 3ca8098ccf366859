/*
 * Fetches one page of the stored user's own Boluo items and posts them as a GetOwnBoluoEvent.
 * getData takes the page number, queues a POST with uid and page, and returns. Volley later calls
 * either the response listener or the error listener. Only status 1 yields a list, which Gson
 * parses from the info text. Every other status, a JSON error and a network error all post (false,
 * null). No loading events are posted here.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.GetOwnBoluoEvent;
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

public class OwnBoluoRequest {

    private static final String TAG = "OwnBoluoRequest";

    /**
     * page is sent as its decimal text; for example, 3 becomes "3". No range is checked here, so
     * the server decides what a page beyond the data returns.
     */
    public static void getData(final Context context, final int page) {
        // 请求地址
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getMyList.html";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            final String info = jsonObject.optString("info");
                            // No end-of-data code is told apart here: status 0 with any info posts
                            // the same (false, null) as an error.
                            switch (status) {
                                case 1:
                                    Type listType = new TypeToken<ArrayList<Boluo>>() {}.getType();
                                    Gson googleGson = new Gson();
                                    // The element type comes from the TypeToken; with
                                    // ArrayList.class alone, Gson would build untyped maps instead
                                    // of Boluo objects.
                                    ArrayList<Boluo> list = googleGson.fromJson(info, listType);

                                    EventBus.getDefault().post(new GetOwnBoluoEvent(true, list));
                                    break;

                                case 0:
                                default:
                                    EventBus.getDefault().post(new GetOwnBoluoEvent(false, null));
                                    break;
                            }
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new GetOwnBoluoEvent(false, null));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String errorMessage = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, errorMessage);
                        EventBus.getDefault().post(new GetOwnBoluoEvent(false, null));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The uid is read when Volley builds the body, and "0" is sent when none was
                // saved.
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("page", String.valueOf(page));
                return params;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }

}
