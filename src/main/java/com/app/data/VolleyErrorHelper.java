/*
 * Turns a Volley request error into a Chinese message for the user. getMessage tests the error's
 * class in order: timeout first, then server or auth failure, then network or no-connection. Only
 * server-side errors look at the response body, where a JSON "error" field becomes the message
 * when present.
 */
package com.app.data;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Http请求的错误处理
 */
public class VolleyErrorHelper {

    public static String getMessage(final Object error) {
        // error is typed Object, so anything that is not a known Volley error, null included, ends
        // at the generic message.
        if (error instanceof TimeoutError) {
            return "请求超时";
        } else if (isServerProblem(error)) {
            return handleServerError(error);
        } else if (isNetworkProblem(error)) {
            return "网络异常，请检查网络";
        }
        return "请求失败，未知错误";
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    private static String handleServerError(Object err) {
        // The cast cannot fail here, because getMessage calls this only for a ServerError or
        // AuthFailureError, and both are VolleyError subclasses.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Only 401, 404 and 422 bodies are parsed; other codes, and a missing response, give
            // the generic message.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        Gson gson = new Gson();
                        // new String(bytes) decodes with the platform default charset. A body like
                        // {"error":"..."} yields that message, while a non-JSON body such as HTML
                        // throws and is caught below.
                        Map<String, String> result = gson.fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {}.getType());
                        // If parsing succeeds but there is no "error" key, control falls through
                        // the switch into default and returns the generic message.
                        if (result != null && result.containsKey("error")) {
                            return result.get("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "请求失败，未知错误";
                    }

                default:
                    return "请求失败，未知错误";
            }
        }
        return "请求失败，未知错误";
    }
}
