/*
 * Binds ListBean.DataBean items to adapter_item rows, showing each item's getMusic value in the
 * name text view.
 */
package com.solbeno.tutor.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.bean.ListBean;

import java.util.List;

public class ItemAdapter extends BaseQuickAdapter<ListBean.DataBean, BaseViewHolder> {
    public ItemAdapter(List<ListBean.DataBean> data) {
        super(R.layout.adapter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ListBean.DataBean item) {
        TextView name = helper.getView(R.id.name);
        // Concatenating with "" turns any value into a String, so a null shows as the text "null".
        name.setText("" + item.getMusic());
    }
}
