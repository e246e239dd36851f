/*
 * Sends asynchronous GET, form POST and JSON POST requests through one shared OkHttpClient and
 * routes each result to a CallBackUtil. All three build a Request and pass it to execute, which
 * enqueues it and maps OkHttp's callback onto the CallBackUtil's package-private onError and
 * onSuccess.
 */
package com.solbeno.tutor.ui.okhttputils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {
    /**
     * One client serves every call, so connection pools and threads are reused across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void okHttpGet(String url, CallBackUtil callBack) {
        execute(new Request.Builder().url(url).get().build(), callBack);
    }

    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil callBack) {
        FormBody.Builder form = new FormBody.Builder();
        // Each map entry becomes one form field; an empty map posts an empty form body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        execute(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    public static void okHttpPostJson(String url, String json, CallBackUtil callBack) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        execute(new Request.Builder().url(url).post(body).build(), callBack);
    }

    // Any HTTP answer's body goes to onResponse (callers read state/msg from it); I/O errors to onFailure.
    private static void execute(Request request, final CallBackUtil callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    callBack.onSuccess(call, response);
                } finally {
                    // Closed after onSuccess has parsed synchronously, so the body is released
                    // even when parsing fails.
                    response.close();
                }
            }
        });
    }
}
