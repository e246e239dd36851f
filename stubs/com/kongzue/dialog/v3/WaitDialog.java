// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): the one waiting dialog with a spinner. Not the real library.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class WaitDialog extends BaseDialog {
    private static WaitDialog current;

    private WaitDialog(AppCompatActivity context, String message) {
        super(context, null, message);
    }

    public static synchronized WaitDialog show(AppCompatActivity context, String message) {
        dismiss();
        current = new WaitDialog(context, message);
        return current;
    }

    public static synchronized void dismiss() {
        if (current != null) current.doDismiss();
        current = null;
    }

    @Override
    protected void onBuild(AlertDialog.Builder builder) {
        builder.setView(new ProgressBar(context));
    }
}
