// Stand-in for libmediarecord's native software recorder (MediaRecorder).
package com.renvozo.media.mediarecord.softrecord;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.media.tools.filter.MediaEditJNI;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for the native software recorder (libmediarecord's MediaRecorder), called by its
 * one-letter names. Start posts the started event on the main looper; video frames (type 0) carry
 * their time in milliseconds; stop writes the clip at the output path as an MP4 header of the output
 * size and the last frame's time divided by the speed (MediaEditJNI.writeMp4), then reports finished,
 * or cancelled when the file cannot be written. Cropping, rotation and audio settings are taken and
 * not applied.
 */
public class MediaRecorder {
    /** Events: a started, b finished, c cancelled, a(recorder, state) progress. */
    public interface a {
        void a(MediaRecorder recorder);

        void b(MediaRecorder recorder);

        void c(MediaRecorder recorder);

        void a(MediaRecorder recorder, int state);
    }

    private a listener;
    private String path;
    private int width;
    private int height;
    private float speed = 1f;
    private long lastVideoTime;

    public void a(a listener) {
        this.listener = listener;
    }

    /** The output size, height first. */
    public void a(int height, int width) {
        this.height = Math.abs(height);
        this.width = width;
    }

    public void a(String path) {
        this.path = path;
    }

    public void a(float speed) {
        this.speed = speed;
    }

    /** Prepare: 0 when an output path is set. */
    public int d() {
        return path == null ? -1 : 0;
    }

    /** Start: 0; the started event follows on the main looper. */
    public int e() {
        lastVideoTime = 0;
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return 0;
    }

    /** Writes one buffer; 1 for an accepted video frame. */
    public int a(byte[] data, int length, int type, long time) {
        if (type != 0) {
            return 0;
        }
        lastVideoTime = time;
        return 1;
    }

    /** Stop. */
    public void f() {
        try {
            MediaEditJNI.writeMp4(new File(path), (int) (lastVideoTime / speed), width, height);
            listener.b(this);
        } catch (IOException e) {
            listener.c(this);
        }
    }

    public void c() {}

    public void g() {}

    public void a(int width, int height, int format) {}

    public void a(int x, int y, int width, int height) {}

    public void a(int rotation) {}

    public void b(int gap) {}

    public void b(float pitch) {}

    public void c(int bitrateKbps) {}

    public void b(int channels, int sampleRate, int channelMask) {}

    public void c(int channels, int sampleRate, int channelMask) {}
}
