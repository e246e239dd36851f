/*
 * Response callback base for the OkHttp helper: subclasses parse the raw Response on the network
 * thread, then receive either the parsed value or the failure on the main thread. A parsing
 * IOException and an IOException thrown from onResponse both end up in onFailure.
 */
package com.solbeno.tutor.ui.okhttputils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class CallBackUtil<T> {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response) throws IOException;

    abstract T onParseResponse(Response response) throws IOException;

    // Called on OkHttp's thread; both callbacks are handed to the main thread.
    void onError(final Call call, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    /**
     * Parsing runs synchronously here while the response is still open, because execute closes it
     * as soon as this method returns.
     */
    void onSuccess(final Call call, Response response) {
        final T result;
        try {
            result = onParseResponse(response);
        } catch (IOException e) {
            onError(call, e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    onResponse(result);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(Response response) throws IOException {
            return response.body().string();
        }
    }
}
