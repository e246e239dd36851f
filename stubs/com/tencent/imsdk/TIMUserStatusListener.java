// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMUserStatusListener): login status changes. Not the SDK.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();
}
