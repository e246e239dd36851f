/*
 * Reads a local video's duration through MediaMetadataRetriever.
 */
package com.solbeno.tutor.ui.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class TimeUtils {

    // Duration of a local video in milliseconds, 0 when it cannot be read.
    public static int getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration makes parseInt throw, which lands in the catch and returns 0.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Released in finally, so the retriever is freed on success and on failure.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
