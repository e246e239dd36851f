// Stand-in for VideoProcessor (com.hw.videoprocessor): processing progress from 0 to 1. Not the real library.
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
