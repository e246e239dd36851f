// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMMessageListener): incoming messages. Not the SDK.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
