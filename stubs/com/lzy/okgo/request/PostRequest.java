// Stand-in for OkGo (com.lzy.okgo): a POST sent with OkHttp, multipart when a file is added, else a form. Not the real library.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }

    public static void cancel(Object tag) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) if (call.request().tag() == tag) call.cancel();
        for (Call call : CLIENT.dispatcher().runningCalls()) if (call.request().tag() == tag) call.cancel();
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final RequestBody raw;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            raw = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) multi.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : files.entrySet()) {
                // sent from the file as the bytes go; an unreadable file fails before any request
                if (!e.getValue().isFile() || !e.getValue().canRead()) {
                    main.post(() -> callback.onError(new Response<>(null)));
                    return;
                }
                // Every file part goes out as application/octet-stream here, while OkGo guesses
                // each part's MIME type from the file name.
                multi.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
            raw = multi.build();
        }
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return raw.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return raw.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink out = Okio.buffer(new ForwardingSink(sink) {
                    long done;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        done += count;
                        final Progress progress = new Progress();
                        progress.fraction = (float) done / total;
                        // One progress post goes out for every chunk written, with no throttling,
                        // whereas OkGo limits how often it refreshes upload progress.
                        main.post(() -> callback.uploadProgress(progress));
                    }
                });
                raw.writeTo(out);
                out.flush();
            }
        };
        Request request = new Request.Builder().url(url).tag(tag).post(counted).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                main.post(() -> callback.onError(new Response<>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final boolean ok = response.isSuccessful();
                final Response<String> answer;
                try {
                    answer = new Response<>(response.body().string());
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(() -> {
                    if (call.isCanceled()) return;
                    if (ok) callback.onSuccess(answer);
                    else callback.onError(answer);
                });
            }
        });
    }
}
