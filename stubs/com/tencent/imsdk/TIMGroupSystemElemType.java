// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMGroupSystemElemType): group system notice kinds. Not the SDK.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
}
