/*
 * Asks the server whether there are new comments for the stored user and delivers them as a
 * GetNewCommentEvent. getNewComment first posts ShowLoadingEvent(true), then queues a POST whose
 * only form field is the saved uid. Each of the two Volley listeners begins by posting
 * ShowLoadingEvent(false), so every show is paired with a hide on both paths. A successful reply
 * carries a JSON list in info, which Gson turns into NewComment objects. Any other reply posts an
 * event with false and a null list.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.GetNewCommentEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.NewComment;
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
 * 获取新的评论
 */
public class GetNewComment {

    private static final String TAG = "GetNewComment";

    /**
     * The loading event is posted before the request is added to the queue, so the indicator
     * covers the whole round trip. The method returns right after queueing.
     */
    public static void getNewComment(final Context context) {
        // 显示请求Loading
        EventBus.getDefault().post(new ShowLoadingEvent(true));

        // 请求地址
        String url = "http://app-server.example:8081/index.php?s=/Api/Artic/checkNew.html";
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
                            switch (status) {
                                case 1:
                                    // Status 1 with info "0" means nothing new. It posts (false,
                                    // null), the same event an error produces, and the break
                                    // leaves the switch before the Gson parse.
                                    if (info.equals("0")) {
                                        EventBus.getDefault().post(new GetNewCommentEvent(false, null));
                                        break;
                                    }

                                    // The TypeToken keeps the generic element type at runtime, so
                                    // Gson builds NewComment items rather than untyped maps. info
                                    // is expected to hold a JSON array as text.
                                    Type listType = new TypeToken<ArrayList<NewComment>>() {}.getType();
                                    Gson googleGson = new Gson();
                                    ArrayList<NewComment> list = googleGson.fromJson(info, listType);

                                    EventBus.getDefault().post(new GetNewCommentEvent(true, list));
                                    break;

                                case 0:
                                default:
                                    EventBus.getDefault().post(new GetNewCommentEvent(false, null));
                                    break;
                            }
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new GetNewCommentEvent(false, null));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 隐藏请求Loading
                        EventBus.getDefault().post(new ShowLoadingEvent(false));

                        String errorMessage = VolleyErrorHelper.getMessage(volleyError);
                        LogTool.i(TAG, errorMessage);
                        EventBus.getDefault().post(new GetNewCommentEvent(false, null));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the uid is read at send
                // time. A uid that was never saved is sent as "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                return params;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }

}
