// Stand-in for the Tencent COS client (com.tencent.cos.xml): an upload's state. Not the real library.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    IN_PROGRESS, COMPLETED, FAILED
}
