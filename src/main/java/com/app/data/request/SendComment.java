/*
 * Sends a comment's content to the server for the item given by commentId and announces the result
 * as a SendCommentEvent on the default EventBus. getData builds and queues a Volley POST; later,
 * either the response listener or the error listener posts the event. The form body combines the
 * arguments with the stored user id and the last saved longitude and latitude. Success is reported
 * only for status 1; other statuses, a non-JSON body and Volley errors all post false.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.SendCommentEvent;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendComment {
    private static final String TAG = "SendComment";

    /**
     * Nothing is returned, so callers must listen for SendCommentEvent to learn the outcome.
     */
    public static void getData(final Context context, final String commentId, final String content) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:8081/index.php?s=/Api/Artic/addComment.html",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // A missing or non-numeric status gives optInt's default of 0, which
                            // lands in the failure case below.
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            String jsonString = jsonObject.optString("info");
                            // Only 1 is success; 0 and every other value post false.
                            switch (status) {
                                case 0:
                                    EventBus.getDefault().post(new SendCommentEvent(false));
                                    break;
                                case 1:
                                    EventBus.getDefault().post(new SendCommentEvent(true));
                                    break;
                                default:
                                    EventBus.getDefault().post(new SendCommentEvent(false));
                                    break;
                            }
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new SendCommentEvent(false));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Subscribers cannot tell a transport failure from a server refusal,
                        // because both post false.
                        String err = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, err);
                        EventBus.getDefault().post(new SendCommentEvent(false));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These are read when Volley asks for the body, so values saved after getData but
                // before sending are used; absent keys fall back to "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                String longitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LONGITUDE, "0");
                String latitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LATITUDE, "0");

                Map<String, String> map = new HashMap<String, String>();
                // commentId is sent under the key id, next to the user id, so the server gets both
                // the target and the author.
                map.put("id", commentId);
                map.put("uid", uid);
                map.put("content", content);
                map.put("longitude", longitude);
                map.put("latitude", latitude);
                return map;
            }
        };
        // Queued on the shared request queue from DataRequest; the listeners above run once it
        // completes.
        DataRequest.getInstance(context).getRequestQueue().add(stringRequest);
    }
}
