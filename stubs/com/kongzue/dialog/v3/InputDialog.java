// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): a dialog with a text field; OK hands the text to the listener. Not the real library.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class InputDialog extends BaseDialog {
    private EditText input;
    private OnInputDialogButtonClickListener onOkListener;

    private InputDialog(AppCompatActivity context, String title, String message, String okText, String cancelText) {
        super(context, title, message);
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public static InputDialog show(AppCompatActivity context, String title, String message, String okText, String cancelText) {
        return new InputDialog(context, title, message, okText, cancelText);
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        onOkListener = listener;
        return this;
    }

    @Override
    protected void onBuild(AlertDialog.Builder builder) {
        input = new EditText(context);
        builder.setView(input);
    }

    @Override
    protected boolean onButton(int which, View v) {
        if (which != AlertDialog.BUTTON_POSITIVE || onOkListener == null) return super.onButton(which, v);
        return onOkListener.onClick(this, v, input.getText().toString());
    }
}
