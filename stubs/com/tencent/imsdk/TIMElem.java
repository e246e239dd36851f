// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMElem): one element of a message. Not the SDK.
package com.tencent.imsdk;

public class TIMElem {
    protected TIMElemType type;

    public TIMElemType getType() {
        return type;
    }
}
