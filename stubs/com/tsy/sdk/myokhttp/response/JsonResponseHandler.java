/*
 * 替身（stand-in）：com.tsy:myokhttp 的 JsonResponseHandler，只有本应用实现的两个回调。
 */
package com.tsy.sdk.myokhttp.response;

import org.json.JSONObject;

public abstract class JsonResponseHandler {
    public abstract void onSuccess(int statusCode, JSONObject response);

    public abstract void onFailure(int statusCode, String error_msg);
}
