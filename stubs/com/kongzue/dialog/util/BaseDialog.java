// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): the base of the dialogs, an android.app.AlertDialog shown on the main looper after the chained setters. Not the real library.
package com.kongzue.dialog.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;

public abstract class BaseDialog {
    protected final AppCompatActivity context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected String title, message, okText, cancelText;
    protected OnDialogButtonClickListener okListener, cancelListener;
    protected AlertDialog dialog;
    private volatile boolean dismissed;

    protected BaseDialog(AppCompatActivity context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        handler.post(() -> {
            if (!dismissed && !context.isFinishing()) showNow();
        });
    }

    /**
     * The real dialog library draws its own styled dialog layouts, while this stub builds a plain
     * platform AlertDialog, so look and layout differ from the library's.
     */
    private void showNow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (okText != null) builder.setPositiveButton(okText, null);
        if (cancelText != null) builder.setNegativeButton(cancelText, null);
        onBuild(builder);
        dialog = builder.create();
        dialog.show();
        for (final int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            dialog.getButton(which).setOnClickListener(v -> {
                if (!onButton(which, v)) dialog.dismiss();
            });
        }
        onShown();
    }

    protected void onBuild(AlertDialog.Builder builder) {
    }

    protected void onShown() {
    }

    protected boolean onButton(int which, View v) {
        OnDialogButtonClickListener l = which == AlertDialog.BUTTON_POSITIVE ? okListener : cancelListener;
        return l != null && l.onClick(this, v);
    }

    public void doDismiss() {
        dismissed = true;
        handler.post(() -> {
            if (dialog != null) dialog.dismiss();
        });
    }
}
