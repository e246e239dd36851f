// Stand-in for OkGo (com.lzy.okgo): upload progress, fraction from 0 to 1. Not the real library.
package com.lzy.okgo.model;

public class Progress {
    public float fraction;

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + "}";
    }
}
