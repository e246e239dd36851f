/*
 * Shows WebInfoBean.ImageBean titles in a RecyclerView and reports a tap on a row to an OnClick
 * callback with that row's position. The callback is supplied through setOnClick, separately from
 * the constructor, and must be set before any row is tapped.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.bean.WebInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RecyItemAdapter extends RecyclerView.Adapter<RecyItemAdapter.ViewHolder> {

    /**
     * The empty list is replaced by the constructor's argument, which the adapter keeps by
     * reference.
     */
    private List<WebInfoBean.ImageBean> image = new ArrayList<>();
    private Context context;

    private OnClick onClick;
    public RecyItemAdapter(Context context, List<WebInfoBean.ImageBean> image) {
        this.context = context;
        this.image = image;
    }


    /**
     * 创建布局
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
        return new ViewHolder(v);

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(image.get(position).getTitle_image());

        // A new listener is attached on each bind and captures the position at bind time. It calls
        // onClick directly, so setOnClick must have run first.
        holder.ll_dianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClick.item(position);


            }
        });
    }

    //item点击回调的
    public interface OnClick{
        /**
         * Receives the adapter position of the tapped row as it was when the row was bound.
         */
        void  item(int position);
    }

    public void setOnClick(OnClick onClick){

        this.onClick=onClick;
    }

    @Override
    public int getItemCount() {
        return image.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final RelativeLayout ll_dianji;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            ll_dianji = itemView.findViewById(R.id.ll_dianji);

        }
    }
}
