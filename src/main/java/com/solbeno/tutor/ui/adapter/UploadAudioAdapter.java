package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.tutor.R;

import java.io.File;
import java.util.List;

public class UploadAudioAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;

    public UploadAudioAdapter(List<String> list, Context context) {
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
            view.findViewById(R.id.item_upload_img).setVisibility(View.GONE);
        }
        TextView name = view.findViewById(R.id.item_upload_name);
        name.setText(new File(list.get(i)).getName());
        return view;
    }
}
