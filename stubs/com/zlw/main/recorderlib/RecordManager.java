// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib): records mono PCM with AudioRecord into a WAV file in the set folder (always WAV: no MP3 encoder). Not the real library.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private RecordConfig config = new RecordConfig();
    private String dir;
    private RecordResultListener listener;
    private volatile File current;
    private volatile boolean paused;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is set up here, whereas the library's init prepares it for recording and switches
     * its logging on or off by showLog.
     */
    public void init(Application application, boolean showLog) {
    }

    /**
     * This stub ignores the chosen format, whereas the library switches its output to it, for
     * example to MP3.
     */
    public void changeFormat(RecordConfig.RecordFormat format) {
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordDir(String dir) {
        this.dir = dir;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.listener = listener;
    }

    public void start() {
        final RecordConfig c = config;
        final File file = new File(dir, "record_" + System.currentTimeMillis() + ".wav");
        paused = false;
        current = file;
        new Thread(() -> record(c.getSampleRate(), c.getEncodingConfig(), file)).start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        current = null;
    }

    private void record(int rate, int encoding, final File file) {
        int bits = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, encoding), 4096);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, encoding, size);
        byte[] buffer = new byte[size];
        long read = 0, start = System.nanoTime();
        int length = 0;
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            recorder.startRecording();
            while (current == file) {
                int n = recorder.read(buffer, 0, size);
                if (n > 0 && !paused) {
                    out.write(buffer, 0, n);
                    length += n;
                }
                // Keeps to real time where read() does not block (no microphone behind it).
                read += Math.max(n, 0);
                long ahead = read * 8000 / ((long) rate * bits) - (System.nanoTime() - start) / 1000000;
                if (ahead > 0) Thread.sleep(ahead);
            }
            recorder.stop();
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * bits / 8)
                    .putShort((short) (bits / 8)).putShort((short) bits).put("data".getBytes()).putInt(length);
            out.seek(0);
            out.write(h.array());
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(file));
        } catch (Exception e) {
            Log.e("RecordManager", "recording failed", e);
        } finally {
            recorder.release();
        }
    }
}
