package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solbeno.tutor.R;

import java.util.List;

public class UploadPhotoAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;

    public UploadPhotoAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_upload_file, viewGroup, false);
            view.findViewById(R.id.item_upload_name).setVisibility(View.GONE);
        }
        ImageView img = view.findViewById(R.id.item_upload_img);
        Glide.with(context).load(list.get(i)).into(img);
        return view;
    }
}
