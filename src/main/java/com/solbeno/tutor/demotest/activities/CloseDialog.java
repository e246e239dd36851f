/*
 * Shows a two-button dialog that the user can leave only through its buttons, because outside taps
 * and the back key are both disabled. The close button calls the optional listener and then
 * dismisses the dialog, while the begin button only dismisses it.
 */
package com.solbeno.tutor.demotest.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbeno.tutor.R;

public class CloseDialog extends Dialog implements View.OnClickListener{
    private TextView tv_close;
    private TextView tv_begin;
    private Context mContext;
    /**
     * Optional: when it is null, the close button just dismisses the dialog.
     */
    OnCloseClickListener onCloseClickListener;

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public CloseDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected CloseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the view lookups there would otherwise
        // return null.
        setContentView(R.layout.dialog_close);
        //点击外边区域不关闭
        setCanceledOnTouchOutside(false);
        //禁止返回键
        setCancelable(false);
        // The transparent window background leaves only the layout's own drawn content visible,
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        initView();

    }

    private void initView() {
        tv_close = findViewById(R.id.tv_close);
        tv_begin = findViewById(R.id.tv_begin);
        tv_close.setOnClickListener(this);
        tv_begin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_begin:
                this.dismiss();
                break;
            case R.id.tv_close:
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if(onCloseClickListener!=null){
                    onCloseClickListener.onClick();
                }
                this.dismiss();
                break;
        }
    }

    public interface OnCloseClickListener{
        void onClick();
    }
}
