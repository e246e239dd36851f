// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): a message dialog with OK/cancel buttons and an optional custom view. Not the real library.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {
    private int layoutRes;
    private OnBindView onBindView;

    public interface OnBindView {
        void onBind(MessageDialog dialog, View v);
    }

    private MessageDialog(AppCompatActivity context, String title, String message, String okText, String cancelText) {
        super(context, title, message);
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message) {
        return new MessageDialog(context, title, message, "确定", null);
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okText, String cancelText) {
        return new MessageDialog(context, title, message, okText, cancelText);
    }

    public MessageDialog setCustomView(int layoutRes, OnBindView onBindView) {
        this.layoutRes = layoutRes;
        this.onBindView = onBindView;
        return this;
    }

    public MessageDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        okText = text;
        return setOkButton(listener);
    }

    public MessageDialog setOkButton(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog setCancelButton(String text, OnDialogButtonClickListener listener) {
        cancelText = text;
        return setCancelButton(listener);
    }

    public MessageDialog setCancelButton(OnDialogButtonClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public MessageDialog setCancelButton(String text) {
        cancelText = text;
        return this;
    }

    @Override
    protected void onBuild(AlertDialog.Builder builder) {
        if (layoutRes == 0) return;
        View v = LayoutInflater.from(context).inflate(layoutRes, null);
        builder.setView(v);
        onBindView.onBind(this, v);
    }
}
