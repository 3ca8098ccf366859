/*
 * Loads one page of recommended Boluo items for the saved location, shows them through
 * GetRecommentEvent and caches them in a local table for offline reading. getData posts
 * ShowLoadingEvent(true) and queues a POST with paging, location and fixed filter fields. Each
 * listener posts ShowLoadingEvent(false) before anything else. On status 1 or 2, the list is
 * posted to subscribers before any database work, and the cache update then runs on a new thread.
 * Status 0 with info "-2" signals the end of the data as (true, null); other outcomes give (false,
 * null).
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
import com.app.common.event.GetRecommentEvent;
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

public class RecommentRequest {

    private static final String TAG = "RecommentRequest";

    /**
     * The response to page 1 clears the cached table before inserting, so the cache restarts from
     * the newest first page on each refresh. Later pages append to it.
     */
    public static void getData(final Context context, final int page) {
        // 显示请求Loading
        EventBus.getDefault().post(new ShowLoadingEvent(true));

        // 请求地址
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getList.html";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // 隐藏请求Loading
                        EventBus.getDefault().post(new ShowLoadingEvent(false));

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            final String info = jsonObject.optString("info");

                            // Logs the whole info text for every response, list payloads included.
                            LogTool.i(TAG, "result: " + info);

                            switch (status) {
                                // Statuses 1 and 2 are handled the same way, and both must carry a
                                // list in info.
                                case 1:
                                case 2:

                                    Type listType = new TypeToken<ArrayList<Boluo>>() {}.getType();
                                    Gson googleGson = new Gson();
                                    // Declared final because the background Runnable below reads
                                    // it after onResponse returns.
                                    final ArrayList<Boluo> list = googleGson.fromJson(info, listType);

                                    // 显示数据
                                    EventBus.getDefault().post(new GetRecommentEvent(true, list));

                                    // 保存到数据库
                                    BoluoDbManager dbManager = new BoluoDbManager(context);
                                    // A new Thread per response keeps the inserts off Volley's
                                    // delivery thread. Because the event was posted first, the UI
                                    // does not wait for the cache. dbManager is captured here, so
                                    // it must stay effectively final.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 第一页替换旧缓存，离线时读回的是最新的一页
                                            if (page == 1) {
                                                dbManager.deleteAll(DBOpenHelper.Recomment_TableName);
                                            }
                                            // For a first page with no list, the delete above has
                                            // already run, so the table is left empty.
                                            if (list == null) { // 没有内容的一页
                                                return;
                                            }
                                            // Each item is written with its own addBoluo call, in
                                            // the order the server sent them.
                                            for (Boluo boluo : list) {
                                                dbManager.addBoluo(DBOpenHelper.Recomment_TableName, boluo);
                                            }
                                        }
                                    }).start();
                                    break;

                                case 0:
                                    // For example, a request past the last page returns status 0
                                    // with info "-2". It posts (true, null), and the cache is not
                                    // touched because the database code runs only in the list
                                    // branch.
                                    if (info.equals("-2")) { // 已经加载完所有数据
                                        EventBus.getDefault().post(new GetRecommentEvent(true, null));

                                    } else {
                                        EventBus.getDefault().post(new GetRecommentEvent(false, null));
                                    }
                                    break;

                                default:
                                    EventBus.getDefault().post(new GetRecommentEvent(false, null));
                                    break;
                            }
                        } catch (JSONException e) {
                            LogTool.i(TAG, e.getMessage());
                            EventBus.getDefault().post(new GetRecommentEvent(false, null));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 隐藏请求Loading
                        EventBus.getDefault().post(new ShowLoadingEvent(false));

                        String errorMessage = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, errorMessage);
                        EventBus.getDefault().post(new GetRecommentEvent(false, null));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Preferences are read when Volley builds the body, and each missing value is sent
                // as "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                String longitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LONGITUDE, "0");
                String latitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LATITUDE, "0");

                Map<String, String> params = new HashMap<String, String>();
                // order, type and content_type are fixed values sent with every page. Only page,
                // location and uid vary between calls.
                params.put("order", "1");
                params.put("type", "2");
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("page", String.valueOf(page));
                params.put("content_type", "0");
                params.put("uid", uid);
                return params;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }

}
