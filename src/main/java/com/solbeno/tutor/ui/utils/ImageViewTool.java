/*
 * Prepares picked images for upload: getimage decodes a file at reduced resolution, and
 * compressImage re-encodes a bitmap as JPEG at falling quality and saves it under the app's
 * external pictures directory.
 */
package com.solbeno.tutor.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solbeno.tutor.demotest.TICSDKDemoApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewTool {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 100 * 1024;

    // Decodes the image sampled down so that neither side is much above MAX_SIDE.
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more still leaves a side at or above 1280; for
        // 5000x3000, 5000/2 >= 1280 gives sample 2, then 5000/4 = 1250 stops the loop, decoding
        // about 2500x1500.
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    // Writes the bitmap as a JPEG of at most about 100 KB into the app's pictures folder.
    public static File compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps down by 10 from 100 until the bytes fit 100 KB, but stops at 10 even if
        // the image is still larger, so there are at most nine re-encodes.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File dir = TICSDKDemoApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // On an IOException the stack trace is printed and the File is still returned, so it may
        // be missing or incomplete.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
