/*
 * Asks the server whether a newer app version exists and publishes a CheckUpdateEvent with the
 * result. The installed version code is sent as the id parameter, and the reply's status and info
 * together decide between no update, an update with its AppInfo, and failure. Every failure path
 * posts the same no-update event: status 0, other statuses, non-JSON bodies and network errors.
 * Subscribers therefore cannot tell a failed check from an up-to-date app.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.CheckUpdateEvent;
import com.app.common.model.AppInfo;
import com.app.common.util.AppUtils;
import com.app.common.util.LogTool;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新请求
 */
public class CheckUpdateRequest {
    private static final String TAG = "CheckUpdateRequest";

    public static void getData(final Context context) {
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getVersion.html";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.optInt("status");
                    String result = jsonObject.optString("info");
                    switch (status) {
                        case 1:
                            // With status 1, an info of "0" means no update. Any other info is
                            // JSON for the new version, parsed into AppInfo and posted as
                            // available.
                            switch (result) {
                                case "0":
                                    //不需要更新
                                    EventBus.getDefault().post(new CheckUpdateEvent(false, null));
                                    break;
                                default:
                                    AppInfo appInfo = new Gson().fromJson(result, AppInfo.class);
                                    EventBus.getDefault().post(new CheckUpdateEvent(true, appInfo));
                                    break;
                            }
                            break;
                        case 0:
                            EventBus.getDefault().post(new CheckUpdateEvent(false, null));
                            break;
                        default:
                            EventBus.getDefault().post(new CheckUpdateEvent(false, null));
                            break;
                    }
                } catch (JSONException e) {
                    // The parse error is logged before the event is posted, so the log entry
                    // precedes any reaction by subscribers.
                    LogTool.i(TAG, e.getMessage());
                    EventBus.getDefault().post(new CheckUpdateEvent(false, null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String message = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, message);
                EventBus.getDefault().post(new CheckUpdateEvent(false, null));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Example: an installed version code of 12 is sent as id "12".
                int verCode = AppUtils.getVerCode(context);
                params.put("id", String.valueOf(verCode));
                return params;
            }
        };

        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
