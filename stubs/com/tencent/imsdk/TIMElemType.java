// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMElemType): message element kinds. Not the SDK.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, Sound, Custom, File, GroupTips, GroupSystem, Face
}
