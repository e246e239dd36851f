// Stand-in for the Tencent TRTC SDK's log (com.tencent.rtmp.TXLog): writes to android.util.Log. Not the SDK.
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
