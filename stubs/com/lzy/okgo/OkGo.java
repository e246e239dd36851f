// Stand-in for OkGo (com.lzy.okgo): form and multipart posts on OkHttp. Not the real library.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    // Cancels the requests sent with this tag; their callbacks are not called.
    public void cancelTag(Object tag) {
        PostRequest.cancel(tag);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
