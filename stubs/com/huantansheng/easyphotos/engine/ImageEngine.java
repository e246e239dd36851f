// Stand-in for EasyPhotos (com.huantansheng.easyphotos): how the album loads a thumbnail. Not the real library.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, String path, ImageView imageView);
}
