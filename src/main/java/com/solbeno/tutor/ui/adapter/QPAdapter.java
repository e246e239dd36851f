/*
 * Uses the list and context of UploadVideoAdapter but draws each entry as an item_qp row, whose
 * image is that entry loaded through Glide.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solbeno.tutor.R;

import java.util.List;

public class QPAdapter extends UploadVideoAdapter {

    public QPAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The row keeps its typed title (item_qp_title), which the activity reads per child.
        if (view == null) {
            // Inflated only when there is no view to reuse; attachToRoot false leaves the
            // attaching to the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_qp, viewGroup, false);
        }
        ImageView img = view.findViewById(R.id.item_qp_img);
        // Each entry is handed to Glide as the image source; reusing a row replaces the previous
        // load on that ImageView.
        Glide.with(context).load(list.get(i)).into(img);
        return view;
    }
}
