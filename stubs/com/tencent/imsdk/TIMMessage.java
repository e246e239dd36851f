// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMMessage): a message of elements with its sender and conversation. Not the SDK.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    String sender;
    TIMConversation conversation;

    public void addElement(TIMElem elem) {
        elems.add(elem);
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }
}
