// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): an input dialog's button tap with the typed text. Not the real library.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
