// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): a menu of an adapter's rows with a cancel button. Not the real library.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {
    private final BaseAdapter adapter;
    private final OnMenuItemClickListener listener;
    private boolean cancelable = true;

    private BottomMenu(AppCompatActivity context, BaseAdapter adapter, OnMenuItemClickListener listener) {
        super(context, null, null);
        this.adapter = adapter;
        this.listener = listener;
        cancelText = "取消";
    }

    public static BottomMenu show(AppCompatActivity context, BaseAdapter adapter, OnMenuItemClickListener listener) {
        return new BottomMenu(context, adapter, listener);
    }

    public BottomMenu setTitle(String title) {
        this.title = title;
        return this;
    }

    public BottomMenu setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    protected void onBuild(AlertDialog.Builder builder) {
        builder.setCancelable(cancelable).setAdapter(adapter,
                (d, which) -> listener.onClick(String.valueOf(adapter.getItem(which)), which));
    }

    @Override
    protected void onShown() {
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }
}
