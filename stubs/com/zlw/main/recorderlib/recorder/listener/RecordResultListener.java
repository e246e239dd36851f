// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib): receives the finished recording. Not the real library.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
