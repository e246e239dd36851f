// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMConversationType): conversation kinds. Not the SDK.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
