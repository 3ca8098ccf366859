/*
 * Sends a vote on a comment, with isSupport choosing type 1 or 2, and reports the result as a
 * SupportCommentFinishEvent on the default EventBus. The event carries the success flag, the
 * comment id, isSupport and an integer. getData queues a Volley POST whose body has only the
 * comment id, the type and the stored user id; unlike the other requests here, no location is
 * sent. On status 1 the info field is parsed as that integer; every failure path posts 0 in its
 * place.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.SupportCommentFinishEvent;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportComment {
    private static final String TAG = "SupportComment";

    /**
     * commentId and isSupport are echoed in every event, so subscribers can match a result to its
     * comment when several votes are in flight.
     */
    public static void getData(final Context context, final String commentId, final boolean isSupport) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:8081/index.php?s=/Api/Artic/supportComment.html",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            String jsonString = jsonObject.optString("info");
                            // The raw info is logged before any parsing, so replies that fail to
                            // parse still show up in the log.
                            LogTool.i(TAG, "result: " + jsonString);
                            switch (status) {
                                case 0:
                                    // Failures post 0 as the integer, so check the success flag
                                    // rather than the number.
                                    EventBus.getDefault().post(new SupportCommentFinishEvent(false, commentId, isSupport, 0));
                                    break;
                                case 1:
                                    // info must be a plain decimal integer string: "12" gives 12,
                                    // while "" or "12a" throws NumberFormatException, which is
                                    // caught below and turned into a failure.
                                    EventBus.getDefault().post(new SupportCommentFinishEvent(true, commentId, isSupport, Integer.valueOf(jsonString)));
                                    break;
                                default:
                                    EventBus.getDefault().post(new SupportCommentFinishEvent(false, commentId, isSupport, 0));
                                    break;
                            }
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new SupportCommentFinishEvent(false, commentId, isSupport, 0));
                            LogTool.i(TAG, e.getMessage());
                        } catch (NumberFormatException e) {
                            EventBus.getDefault().post(new SupportCommentFinishEvent(false, commentId, isSupport, 0));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String err = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, err);
                // Network and HTTP failures report false with 0, just like a refused vote.
                EventBus.getDefault().post(new SupportCommentFinishEvent(false, commentId, isSupport, 0));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the user id is read from preferences; it is read when Volley builds the
                // body and defaults to "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", commentId);
                // true maps to type 1 and false to type 2.
                map.put("type", isSupport ? "1" : "2");
                map.put("uid", uid);
                return map;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(stringRequest);
    }
}
