// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): a dialog filling the window with a custom view and a close button. Not the real library.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class FullScreenDialog extends BaseDialog {
    private final int layoutRes;
    private final OnBindView onBindView;

    public interface OnBindView {
        void onBind(FullScreenDialog dialog, View rootView);
    }

    private FullScreenDialog(AppCompatActivity context, int layoutRes, OnBindView onBindView) {
        super(context, null, null);
        this.layoutRes = layoutRes;
        this.onBindView = onBindView;
    }

    public static FullScreenDialog show(AppCompatActivity context, int layoutRes, OnBindView onBindView) {
        return new FullScreenDialog(context, layoutRes, onBindView);
    }

    public FullScreenDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        okText = text;
        okListener = listener;
        return this;
    }

    public FullScreenDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onBuild(AlertDialog.Builder builder) {
        View v = LayoutInflater.from(context).inflate(layoutRes, null);
        builder.setView(v);
        onBindView.onBind(this, v);
    }

    @Override
    protected void onShown() {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
