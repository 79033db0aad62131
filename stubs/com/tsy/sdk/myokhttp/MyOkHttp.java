/*
 * 替身（stand-in）：com.tsy:myokhttp 的 MyOkHttp，任何仓库都不提供，这里只写本应用调用的成员，真正的请求交给 okhttp。
 * 设置了系统属性 myokhttp.server（如 http://127.0.0.1:8080）时，所有请求都发到那台服务器。
 */
package com.tsy.sdk.myokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.io.IOException;
import java.net.CookieManager;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOkHttp {
    private static MyOkHttp instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    //Cookie 按主机存在内存里
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(new CookieManager())).build();

    public static synchronized MyOkHttp get() {
        if (instance == null) {
            instance = new MyOkHttp();
        }
        return instance;
    }

    public void get(Context context, String url, Map<String, String> params, final JsonResponseHandler handler) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        String server = System.getProperty("myokhttp.server");
        if (server != null) {
            HttpUrl to = HttpUrl.get(server);
            builder.scheme(to.scheme()).host(to.host()).port(to.port());
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, 0, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        fail(handler, code, "请求失败：" + code);
                        return;
                    }
                    final JSONObject json = new JSONObject(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(code, json);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(handler, code, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final JsonResponseHandler handler, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(code, message);
            }
        });
    }
}
