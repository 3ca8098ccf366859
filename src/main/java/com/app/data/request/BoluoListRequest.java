/*
 * Loads one page of the newest or hottest item list near a position, publishes it through
 * EventBus, and mirrors it into a local database table for offline reading. The type argument
 * picks the order parameter sent to the server and where the reply goes: NEW_BOLUO maps to
 * GetNewListEvent and the new table, HOT_BOLUO to GetHotListEvent and the hot table. A loading-on
 * event is posted before the request is queued, and loading-off when a reply or error arrives.
 * Cache writes run on a separate thread after the list event has been posted.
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
import com.app.common.event.GetHotListEvent;
import com.app.common.event.GetNewListEvent;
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

/**
 * 获取博落列表请求
 */
public class BoluoListRequest {
    private static final String TAG = "BoluoListRequest";
    /** 最新博落 */
    public static final int NEW_BOLUO = 1;
    /** 最热博落 */
    public static final int HOT_BOLUO = 2;

    /**
     * 获取博落列表
     *
     * @param type      最新博落或最热博落
     * @param page      页码
     * @param longitude 经度
     * @param latitude  纬度
     */
    public static void getBoluoList(final Context context, final int type, final int page,
                                    final String longitude, final String latitude) {
        // type must be one of the two constants. Page numbering starts at 1, since page 1 is the
        // one that clears the cached table before writing.
        EventBus.getDefault().post(new ShowLoadingEvent(true));

        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getList.html";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                EventBus.getDefault().post(new ShowLoadingEvent(false));
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.optInt("status");
                    String result = jsonObject.optString("info");
                    LogTool.i(TAG, "result: " + result);
                    // Status picks the branch. 0 carries no list, and info decides success or
                    // failure. 1 and 2 both carry a JSON array in info. Any other status becomes a
                    // JSONException, so the shared catch posts the failure event for the requested
                    // type.
                    switch (status) {
                        case 0:
                            switch (type) {
                                case NEW_BOLUO:
                                    // With status 0, only an info of exactly "-2" counts as
                                    // success, and it is posted with a null list, so subscribers
                                    // must accept null on success. Any other info is a logged
                                    // failure.
                                    if (result.equals("-2")) {
                                        EventBus.getDefault().post(new GetNewListEvent(true, null));
                                    } else {
                                        EventBus.getDefault().post(new GetNewListEvent(false, null));
                                        LogTool.i(TAG, "getList failed: " + result);
                                    }
                                    break;
                                case HOT_BOLUO:
                                    if (result.equals("-2")) {
                                        EventBus.getDefault().post(new GetHotListEvent(true, null));
                                    } else {
                                        EventBus.getDefault().post(new GetHotListEvent(false, null));
                                        LogTool.i(TAG, "getList failed: " + result);
                                    }
                                    break;
                                default:
                                    // An unknown type throws Error here. Error is not a
                                    // JSONException, so the catch below does not handle it and it
                                    // leaves onResponse.
                                    throw new Error("type error");
                            }
                            break;
                        case 1:
                        case 2:
                            Type listType = new TypeToken<ArrayList<Boluo>>() {
                            }.getType();
                            // Gson may return null here, for example when info is the JSON literal
                            // null. The caching thread checks for this before iterating.
                            final ArrayList<Boluo> boluos = new Gson().fromJson(result, listType);
                            String table;
                            switch (type) {
                                case NEW_BOLUO:
                                    table = DBOpenHelper.NewBoluo_TableName;
                                    // The list event goes out before the caching thread starts, so
                                    // subscribers get fresh data while the database may still hold
                                    // the older pages.
                                    EventBus.getDefault().post(new GetNewListEvent(true, boluos));
                                    break;
                                case HOT_BOLUO:
                                    table = DBOpenHelper.HotBoluo_TableName;
                                    EventBus.getDefault().post(new GetHotListEvent(true, boluos));
                                    break;
                                default:
                                    throw new Error("type error");
                            }
                            //缓存
                            final BoluoDbManager dbManager = new BoluoDbManager(context);
                            // table is assigned inside a switch and is not effectively final, so
                            // it is copied into a final local that the anonymous Runnable can
                            // capture.
                            final String cacheTable = table;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 第一页替换旧缓存，离线时读回的是最新的一页
                                    if (page == 1) {
                                        // Example: loading pages 1, 2 and 3 leaves rows from all
                                        // three pages in the table. Loading page 1 again wipes
                                        // them and keeps only the new first page.
                                        dbManager.deleteAll(cacheTable);
                                    }
                                    // The page 1 delete runs before this check, so an empty first
                                    // page still clears the cache.
                                    if (boluos == null) { // 没有内容的一页
                                        return;
                                    }
                                    for (Boluo boluo : boluos) {
                                        dbManager.addBoluo(cacheTable, boluo);
                                    }
                                }
                            }).start();
                            break;
                        default:
                            throw new JSONException("status " + status);
                    }
                } catch (JSONException e) {
                    LogTool.i(TAG, "getList:" + e.getMessage());
                    switch (type) {
                        case NEW_BOLUO:
                            EventBus.getDefault().post(new GetNewListEvent(false, null));
                            break;
                        case HOT_BOLUO:
                            EventBus.getDefault().post(new GetHotListEvent(false, null));
                            break;
                        default:
                            throw new Error("type error");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new ShowLoadingEvent(false));
                String message = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, "getList:" + message);
                // Errors post to the hot list only for HOT_BOLUO. Every other type, including
                // unknown ones, gets GetNewListEvent.
                if (type == HOT_BOLUO) {
                    EventBus.getDefault().post(new GetHotListEvent(false, null));
                } else {
                    EventBus.getDefault().post(new GetNewListEvent(false, null));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                Map<String, String> params = new HashMap<>();
                // Example: type HOT_BOLUO with page 3 sends order "2" and page "3", plus the fixed
                // type "1", content_type "0", the coordinates as passed, and the stored uid (or
                // "0"). An unknown type sends no order at all.
                switch (type) {
                    case NEW_BOLUO:
                        params.put("order", "1");
                        break;
                    case HOT_BOLUO:
                        params.put("order", "2");
                        break;
                }
                params.put("type", "1");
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
