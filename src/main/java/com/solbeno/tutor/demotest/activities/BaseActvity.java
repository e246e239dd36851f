/*
 * Each activity is registered as a force-offline listener for its lifetime, between onCreate and
 * onDestroy. postToast gives subclasses one logging path: it writes to logcat under tag TIC and to
 * tvLog if a subclass has set it, and can optionally show a toast. All of this work runs on the UI
 * thread, so postToast can be called from SDK callbacks.
 */
package com.solbeno.tutor.demotest.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solbeno.tutor.core.TICManager;

public class BaseActvity extends AppCompatActivity implements TICManager.TICIMStatusListener {
    /**
     * The shared singleton, so listeners registered here are seen by every screen.
     */
    protected TICManager mTicManager = TICManager.getInstance();
    protected String mUserID, mUserSig, mType, mitemid, itemId;
    protected TextView tvLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicManager.addIMStatusListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the long-lived singleton from calling into or holding a destroyed
        // activity.
        mTicManager.removeIMStatusListener(this);
        super.onDestroy();
    }

    // The one-argument form only logs (tv_log and logcat); it does not toast.
    protected void postToast(String msg) {
        postToast(msg, false);
    }

    protected void postToast(String msg, boolean show) {
        // Views may only be touched on the UI thread, and callers may be on SDK threads.
        runOnUiThread(() -> {
            Log.i("TIC", msg);
            if (tvLog != null) tvLog.append(msg + "\n");
            if (show) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onTICForceOffline() {
        // Force-offline always shows a visible toast, unlike ordinary log lines.
        postToast("帐号已在其他设备登录，您已下线", true);
    }
}
