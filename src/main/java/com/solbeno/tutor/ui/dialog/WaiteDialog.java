/*
 * Plain Dialog subclass that adds nothing beyond the base constructor.
 */
package com.solbeno.tutor.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class WaiteDialog extends Dialog {

    public WaiteDialog(Context context) {
        super(context);
    }
}
