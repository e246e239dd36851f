/*
 * Shows picked photos for upload, inheriting row inflation and recycling from the video adapter;
 * each row hides its name label and Glide loads the path into the thumbnail.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class UploadPhotoAdapter extends UploadVideoAdapter {

    public UploadPhotoAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    protected void bind(ImageView img, TextView name, String path) {
        name.setVisibility(View.GONE);
        Glide.with(context).load(path).into(img);
    }
}
