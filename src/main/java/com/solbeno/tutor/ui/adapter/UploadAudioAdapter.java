/*
 * Lists audio files for upload by reusing the video adapter's row handling and filling each row
 * differently: the thumbnail is hidden and only the file name shows.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class UploadAudioAdapter extends UploadVideoAdapter {

    public UploadAudioAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    protected void bind(ImageView img, TextView name, String path) {
        img.setVisibility(View.GONE);
        name.setText(new File(path).getName());
    }
}
