// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMCustomElem): a custom (bytes) element. Not the SDK.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data;

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
