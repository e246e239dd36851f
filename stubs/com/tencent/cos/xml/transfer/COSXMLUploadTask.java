// Stand-in for the Tencent COS client (com.tencent.cos.xml): one upload, an OkHttp PUT of the file's bytes to the object's URL; listeners are called on the main thread. Not the real library.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class COSXMLUploadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CosXmlRequest request = new CosXmlRequest();
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile TransferStateListener stateListener;

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }

    COSXMLUploadTask(final String url, String srcPath) {
        final File file = new File(srcPath);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[65536];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        sink.write(buffer, 0, n);
                        final long complete = done += n;
                        // Progress and result listeners run on the main thread here, while the COS
                        // client calls its listeners on a background thread.
                        main.post(() -> {
                            if (progressListener != null) progressListener.onProgress(complete, file.length());
                        });
                    }
                }
            }
        };
        state(TransferState.IN_PROGRESS);
        // The PUT carries no signature, unlike the COS client, which signs each request with
        // credentials from its credential provider; large files also go in this one PUT instead of
        // the client's sliced multipart upload.
        CLIENT.newCall(new Request.Builder().url(url).put(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new CosXmlClientException(e), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                if (!response.isSuccessful()) {
                    fail(null, new CosXmlServiceException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                final COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
                result.accessUrl = url;
                state(TransferState.COMPLETED);
                main.post(() -> resultListener.onSuccess(request, result));
            }
        });
    }

    private void state(final TransferState state) {
        main.post(() -> {
            if (stateListener != null) stateListener.onStateChanged(state);
        });
    }

    private void fail(final CosXmlClientException client, final CosXmlServiceException service) {
        state(TransferState.FAILED);
        main.post(() -> resultListener.onFail(request, client, service));
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }
}
