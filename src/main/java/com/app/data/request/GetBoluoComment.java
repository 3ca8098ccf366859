/*
 * Loads one page of comments for an item and publishes them as a GetCommentListEvent, bracketed by
 * loading-on and loading-off events. The item id and page number travel in the POST body with the
 * stored uid. On status 1 the info string is parsed as a JSON array of Comment. For status 0 the
 * info text is copied into the event's result field, while other statuses, non-JSON bodies and
 * network errors post a bare failure event.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.GetCommentListEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.Comment;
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
 * 获取博落评论
 */
public class GetBoluoComment {
    private static final String TAG = "GetBoluoComment";

    /**
     * id and page are logged before sending so paging calls can be traced. Each call posts
     * loading-on immediately, and loading-off is posted first thing in either listener.
     */
    public static void getList(final Context context, final String id, final int page) {
        LogTool.i(TAG, "GetBoluoComment: id: " + id + " page: " + page);
        EventBus.getDefault().post(new ShowLoadingEvent(true));
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/getCommentList.html";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                EventBus.getDefault().post(new ShowLoadingEvent(false));
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.optInt("status");
                    String result = jsonObject.optString("info");
                    LogTool.i(TAG, "result: " + result);
                    switch (status) {
                        case 1:
                            // The TypeToken keeps the ArrayList<Comment> element type, which a
                            // plain class literal would lose to erasure, leaving Gson unable to
                            // build Comment objects.
                            Type type = new TypeToken<ArrayList<Comment>>() {
                            }.getType();
                            ArrayList<Comment> commentList = new Gson().fromJson(result, type);
                            GetCommentListEvent commentListEvent = new GetCommentListEvent(true);
                            commentListEvent.commentList = commentList;
                            EventBus.getDefault().post(commentListEvent);
                            break;
                        case 0:
                            GetCommentListEvent failEvent = new GetCommentListEvent(false);
                            // On status 0 the server's info text is passed through so a subscriber
                            // can show or inspect it; other failures leave result unset.
                            failEvent.result = result;
                            EventBus.getDefault().post(failEvent);
                            break;
                        default:
                            EventBus.getDefault().post(new GetCommentListEvent(false));
                            break;
                    }
                } catch (JSONException e) {
                    EventBus.getDefault().post(new GetCommentListEvent(false));
                    LogTool.i(TAG, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new ShowLoadingEvent(false));
                String message = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, message);
                // Network or server errors post a bare failure event after loading-off, the same
                // as an unrecognised status.
                EventBus.getDefault().post(new GetCommentListEvent(false));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                // Example: page 2 of item "15" sends id "15", page "2" and the uid, or "0" when
                // none is stored.
                params.put("page", String.valueOf(page));
                params.put("uid", uid);
                return params;
            }
        };

        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
