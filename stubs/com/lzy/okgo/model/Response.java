// Stand-in for OkGo (com.lzy.okgo): a request's answer. Not the real library.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
