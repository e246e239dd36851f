// Stand-in for EasyPhotos (com.huantansheng.easyphotos): opens the album activity; no camera entry. Not the real library.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class EasyPhotos {
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }

    public static class AlbumBuilder {
        private final Activity activity;
        private final ImageEngine imageEngine;
        private int count = 1;
        private boolean onlyVideo;

        AlbumBuilder(Activity activity, ImageEngine imageEngine) {
            this.activity = activity;
            this.imageEngine = imageEngine;
        }

        public AlbumBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public AlbumBuilder onlyVideo() {
            onlyVideo = true;
            return this;
        }

        public AlbumBuilder setFileProviderAuthority(String authority) {
            return this;
        }

        public void start(int requestCode) {
            EasyPhotosActivity.imageEngine = imageEngine;
            activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class)
                    .putExtra("count", count).putExtra("onlyVideo", onlyVideo), requestCode);
        }
    }
}
