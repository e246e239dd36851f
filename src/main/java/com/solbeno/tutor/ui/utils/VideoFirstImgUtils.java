/*
 * Grabs a preview frame from a local video for thumbnails, freeing the retriever in every case.
 */
package com.solbeno.tutor.ui.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoFirstImgUtils {

    // First frame of a local video, null when it cannot be read.
    public static Bitmap getVideoBitmap(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // release declares IOException, so it is caught here apart from the extraction
                // errors.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
