/*
 * Sends a vote on a story, with isSupport choosing type 1 or 2, and reports the outcome as a
 * SupportBoluoFinishEvent on the default EventBus. isSupport is echoed in that event so
 * subscribers know which action finished. getData queues a Volley POST whose body holds the story
 * id, the vote type, the stored user id and the stored location. On status 1 the info field is
 * decoded by Gson into a Boluo that travels with the success event; any other status, a non-JSON
 * body or a Volley error posts false with a null Boluo.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.SPKeys;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Boluo;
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

public class SupportBoluo {
    private static final String TAG = "SupportBoluo";

    /**
     * isSupport is captured by every listener path, so each posted event carries it back even on
     * failure.
     */
    public static void getData(final Context context, final String storyId, final boolean isSupport) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example:8081/index.php?s=/Api/Artic/support.html",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.optInt("status");
                            String jsonString = jsonObject.optString("info");
                            // info is logged before status is checked, so the log also shows
                            // replies that end in failure.
                            LogTool.i(TAG, jsonString);
                            switch (status) {
                                case 0:
                                    EventBus.getDefault().post(new SupportBoluoFinishEvent(false,isSupport, null));
                                    break;
                                case 1:
                                    Gson gson = new Gson();
                                    // On status 1, info must hold a JSON object that Gson maps to
                                    // Boluo; subscribers receive this decoded object.
                                    Boluo boluo = gson.fromJson(jsonString, Boluo.class);
                                    EventBus.getDefault().post(new SupportBoluoFinishEvent(true, isSupport, boluo));
                                    break;
                                default:
                                    // Statuses other than 0 and 1 are reported exactly like 0.
                                    EventBus.getDefault().post(new SupportBoluoFinishEvent(false, isSupport, null));
                                    break;
                            }
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new SupportBoluoFinishEvent(false, isSupport, null));
                            LogTool.i(TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport and HTTP failures post the same event as a refused vote.
                String err = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, err);
                EventBus.getDefault().post(new SupportBoluoFinishEvent(false, isSupport, null));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read when Volley builds the body rather than at the getData call; each missing
                // key sends "0".
                String uid = SPUtils.getString(context, SPKeys.USER_UID, "0");
                String longitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LONGITUDE, "0");
                String latitude = SPUtils.getString(context, SPKeys.USER_LOCATION_LATITUDE, "0");

                Map<String, String> map = new HashMap<String, String>();
                map.put("id", storyId);
                // true maps to type 1 and false to type 2; no other type value is sent.
                map.put("type", isSupport ? "1" : "2");
                map.put("uid", uid);
                map.put("longitude", longitude);
                map.put("latitude", latitude);
                return map;
            }
        };
        // Queued on the shared queue from DataRequest; the outcome arrives only as an event.
        DataRequest.getInstance(context).getRequestQueue().add(stringRequest);
    }
}
