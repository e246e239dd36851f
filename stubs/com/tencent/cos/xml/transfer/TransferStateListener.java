// Stand-in for the Tencent COS client (com.tencent.cos.xml): told of state changes. Not the real library.
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
