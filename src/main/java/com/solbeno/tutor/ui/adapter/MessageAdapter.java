/*
 * Shows MessageBean entries in a RecyclerView, with each row giving the sender's name followed by
 * "说:" and then the message text. refreshData swaps in a new list and redraws every row.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    Context context;
    List<MessageBean> datas;

    public MessageAdapter(Context context, List<MessageBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so the layout params of the XML root are not
        // applied.
        View view = View.inflate(context, R.layout.adapter_message, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // Visibility is set in both branches because recycled holders keep the state of their
        // previous row. An empty name hides the name view, although its text is still set. getName
        // must not return null, since equals is called on it.
        if (datas.get(i).getName().equals("")) {
            myViewHolder.name.setVisibility(View.GONE);
        } else {
            myViewHolder.name.setVisibility(View.VISIBLE);
        }
        myViewHolder.name.setText(datas.get(i).getName() + "说:");
        myViewHolder.desc.setText(datas.get(i).getDesc());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Keeps the given list by reference and redraws all rows, because no finer change is reported.
     */
    public void refreshData(List<MessageBean> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, desc;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
        }
    }
}
