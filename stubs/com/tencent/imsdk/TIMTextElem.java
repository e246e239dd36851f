// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMTextElem): a text element. Not the SDK.
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String text;

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
