// Stand-in for OkGo (com.lzy.okgo): form and multipart posts on OkHttp. Not the real library.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
