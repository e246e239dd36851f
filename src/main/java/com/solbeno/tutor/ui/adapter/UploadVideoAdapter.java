/*
 * Backs a list or grid of local file paths picked for upload, one item_upload_file row per path.
 * getView reuses a recycled row when one is offered, then hands the row's image and name views to
 * bind. Subclasses override bind; this base version shows a video's first frame and its file name.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.utils.VideoFirstImgUtils;

import java.io.File;
import java.util.List;

public class UploadVideoAdapter extends BaseAdapter {
    protected List<String> list;
    protected Context context;

    public UploadVideoAdapter(List<String> list, Context context) {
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
        // The position doubles as the id, so ids only stay tied to items while the list keeps its
        // order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_upload_file, viewGroup, false);
        }
        // Both views are looked up again on every call, recycled rows included, since no holder
        // caches them.
        bind(view.findViewById(R.id.item_upload_img), view.findViewById(R.id.item_upload_name), list.get(i));
        return view;
    }

    /**
     * 视频显示第一帧和文件名
     */
    protected void bind(ImageView img, TextView name, String path) {
        img.setImageBitmap(VideoFirstImgUtils.getVideoBitmap(path));
        name.setText(new File(path).getName());
    }
}
