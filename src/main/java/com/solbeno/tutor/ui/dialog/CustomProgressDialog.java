/*
 * Keeps at most one blocking progress dialog in a static field: showLoading first dismisses any
 * current one, then shows a new non-cancelable dialog, and stopLoading dismisses and forgets it.
 */
package com.solbeno.tutor.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {
    private static CustomProgressDialog dialog;

    private CustomProgressDialog(Context context) {
        super(context);
    }

    public static void showLoading(Context context, String msg) {
        stopLoading();
        dialog = new CustomProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void stopLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
