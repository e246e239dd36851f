// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): a short tip that replaces a waiting dialog and closes itself after the tip time. Not the real library.
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {
    public enum TYPE {WARNING, SUCCESS, ERROR}

    private int tipTime = 1500;
    private OnDismissListener onDismissListener;

    private TipDialog(AppCompatActivity context, String message, TYPE type) {
        // The real TipDialog marks the type with an icon; this stub shows none and uses the type
        // only to pick the title.
        super(context, type == TYPE.SUCCESS ? "成功" : type == TYPE.ERROR ? "错误" : "提示", message);
    }

    public static TipDialog show(AppCompatActivity context, String message, TYPE type) {
        WaitDialog.dismiss();
        return new TipDialog(context, message, type);
    }

    public TipDialog setTipTime(int time) {
        tipTime = time;
        return this;
    }

    public TipDialog setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    @Override
    protected void onShown() {
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        handler.postDelayed(dialog::dismiss, tipTime);
    }
}
