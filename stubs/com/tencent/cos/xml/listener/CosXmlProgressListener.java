// Stand-in for the Tencent COS client (com.tencent.cos.xml): bytes sent so far. Not the real library.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
