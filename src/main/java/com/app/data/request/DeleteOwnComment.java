/*
 * Deletes one of the user's own comments by id and reports through EventBus with a
 * DeleteOwnCommentEvent. Both success and failure events carry the comment id, letting subscribers
 * match replies to rows when several deletions overlap. Only status 1 is success; other statuses,
 * unparsable bodies and Volley errors all post failure.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.DeleteOwnCommentEvent;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除自己的评论
 */
public class DeleteOwnComment {
    private static final String TAG = "DeleteOwnComment";

    /**
     * Returns immediately after queuing. Register for DeleteOwnCommentEvent first, since the
     * outcome is delivered only as an event.
     */
    public static void getData(final Context context, final String id) {
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/delComment.html";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.optInt("status");
                    String result = jsonObject.optString("info");
                    switch (status) {
                        case 1:
                            EventBus.getDefault().post(new DeleteOwnCommentEvent(true, id));
                            break;
                        case 0:
                            EventBus.getDefault().post(new DeleteOwnCommentEvent(false, id));
                            break;
                        default:
                            EventBus.getDefault().post(new DeleteOwnCommentEvent(false, id));
                            break;
                    }
                } catch (JSONException e) {
                    // The failure event is posted before the parser message is logged.
                    EventBus.getDefault().post(new DeleteOwnCommentEvent(false, id));
                    LogTool.i(TAG, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String message = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, message);
                EventBus.getDefault().post(new DeleteOwnCommentEvent(false, id));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // uid is read when Volley builds the body, falling back to "0" when preferences
                // hold none.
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
