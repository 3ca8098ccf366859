/*
 * Loads the account details of the stored user and publishes them as a GetUserInfoFinishEvent.
 * getData shows the loading indicator and queues a POST carrying uid and the last saved longitude
 * and latitude. Each listener hides the indicator before it posts the result. On status 1, Gson
 * parses the info text into a UserInfo. Every other status, a non-JSON reply and a network error
 * all give (false, null).
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.GetUserInfoFinishEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.UserInfo;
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
 * 获取个人信息
 */
public class GetUserInfoRequest {

    private static final String TAG = "GetUserInfoRequest";

    /**
     * Returns right after queueing; subscribers get the outcome later through the loading event
     * and the finish event.
     */
    public static void getData(final Context context) {
        // 显示请求Loading
        EventBus.getDefault().post(new ShowLoadingEvent(true));

        // 请求地址
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getAccount.html";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // 隐藏请求Loading
                        EventBus.getDefault().post(new ShowLoadingEvent(false));

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            // info holds the user object as JSON text inside a string field.
                            // optString gives "" when the field is absent.
                            final String info = jsonObject.optString("info");
                            switch (status) {
                                case 1:
                                    Gson googleGson = new Gson();
                                    // Gson maps the fields of info onto UserInfo by name. Fields
                                    // absent from the JSON are left unset on the result.
                                    UserInfo userInfo = googleGson.fromJson(info, UserInfo.class);
                                    EventBus.getDefault().post(new GetUserInfoFinishEvent(true, userInfo));
                                    break;

                                // Status 0 and any other status end the same way; the separate
                                // case does not change behaviour.
                                case 0:
                                    EventBus.getDefault().post(new GetUserInfoFinishEvent(false, null));
                                    break;

                                default:
                                    EventBus.getDefault().post(new GetUserInfoFinishEvent(false, null));
                                    break;
                            }
                        } catch (JSONException e) {
                            LogTool.i(TAG, e.getMessage());
                            EventBus.getDefault().post(new GetUserInfoFinishEvent(false, null));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 隐藏请求Loading
                        EventBus.getDefault().post(new ShowLoadingEvent(false));

                        String errorMessage = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, errorMessage);
                        EventBus.getDefault().post(new GetUserInfoFinishEvent(false, null));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // All three values come from shared preferences when Volley builds the body. Each
                // one falls back to "0" when it was never saved, so before any position is stored
                // the location is sent as "0", "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                String longitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LONGITUDE, "0");
                String latitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LATITUDE, "0");

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                return params;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }

}
