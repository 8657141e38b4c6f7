// Stand-in for libmtmvcore's media tools JNI (MediaEditJNI), the native cut engine.
package com.renvozo.media.tools.filter;

import com.renvozo.media.tools.editor.VideoFilterEdit;
import com.renvozo.mtplayer.Mp4Info;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for libmtmvcore's media tools JNI (MediaFilter, MTVideoTools): open reads the source's
 * MP4 header (Mp4Info), process posts start, progress and end to the VideoFilterEdit that made the
 * callback handle and writes the output as an MP4 header of the cut's size and duration; an abort
 * posts cancel and leaves no output.
 */
public class MediaEditJNI {
    private static final Map<Long, Filter> filters = new ConcurrentHashMap<>();
    private static final List<VideoFilterEdit> callbacks = new ArrayList<>();
    private static long nextHandle = 1;

    private static class Filter {
        Mp4Info source;
        String sourcePath, outPath;
        VideoFilterEdit callback;
        int cropWidth, cropHeight, outWidth, outHeight;
        float cropDuration;
        volatile boolean aborted;
    }

    /** The handle VideoFilterEdit.CreateJniCallBack gives, for posting its infos. */
    public static synchronized long registerCallback(VideoFilterEdit edit) {
        callbacks.add(edit);
        return callbacks.size();
    }

    public static synchronized long new_MediaFilter() {
        long handle = nextHandle++;
        filters.put(handle, new Filter());
        return handle;
    }

    public static void delete_MediaFilter(long ptr) {
        filters.remove(ptr);
    }

    public static void delete_MTVideoTools(long ptr) {
    }

    public static void delete_MediaFilterProgressListener(long ptr) {
    }

    public static int MediaFilter_init(long ptr, MediaFilter self) {
        filters.put(ptr, new Filter());
        return 0;
    }

    public static boolean MediaFilter_open(long ptr, MediaFilter self, String filename, long callback) {
        Filter f = filters.get(ptr);
        f.source = Mp4Info.read(filename);
        f.sourcePath = filename;
        synchronized (MediaEditJNI.class) {
            f.callback = callback > 0 && callback <= callbacks.size() ? callbacks.get((int) callback - 1) : null;
        }
        return f.source != null;
    }

    public static void MediaFilter_close(long ptr, MediaFilter self) {
        filters.get(ptr).source = null;
    }

    public static boolean MediaFilter_abort(long ptr, MediaFilter self) {
        filters.get(ptr).aborted = true;
        return true;
    }

    public static int MediaFilter_process(long ptr, MediaFilter self) {
        Filter f = filters.get(ptr);
        f.aborted = false;
        double total = f.cropDuration > 0 ? f.cropDuration : f.source.durationMs / 1000.0;
        int width = f.outWidth > 0 ? f.outWidth : f.cropWidth > 0 ? f.cropWidth : f.source.width;
        int height = f.outHeight > 0 ? f.outHeight : f.cropHeight > 0 ? f.cropHeight : f.source.height;
        post(f, 1, 0, total);
        for (int step = 1; step <= 10; step++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                f.aborted = true;
            }
            if (f.aborted) {
                post(f, 4, 0, total);
                return -1;
            }
            post(f, 2, total * step / 10, total);
        }
        try {
            writeMp4(new File(f.outPath), (int) (total * 1000), width, height);
        } catch (IOException e) {
            return -1;
        }
        post(f, 3, total, total);
        return 0;
    }

    private static void post(Filter f, int state, double progress, double total) {
        if (f.callback != null) {
            f.callback.postInfo(state, progress, total);
        }
    }

    /** An MP4 header (ftyp, moov/mvhd, trak/tkhd) that Mp4Info reads back as this duration and size. */
    public static void writeMp4(File file, int durationMs, int width, int height) throws IOException {
        ByteBuffer moov = ByteBuffer.allocate(8 + 100 + 8 + 92);
        moov.putInt(moov.capacity()).put("moov".getBytes("ISO-8859-1"));
        moov.putInt(100).put("mvhd".getBytes("ISO-8859-1")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        moov.position(108);
        moov.putInt(100).put("trak".getBytes("ISO-8859-1"));
        moov.putInt(92).put("tkhd".getBytes("ISO-8859-1"));
        moov.putInt(124 + 76, width << 16).putInt(124 + 80, height << 16);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
            out.write(moov.array());
        }
    }

    public static int MediaFilter_setWatermark(long ptr, MediaFilter self, String png, int x, int y, int w, int h, float startTime, float duration) {
        return 0;
    }

    public static int MediaFilter_setCropPos(long ptr, MediaFilter self, int x, int y) {
        return 0;
    }

    public static int MediaFilter_setCropResolution(long ptr, MediaFilter self, int w, int h) {
        Filter f = filters.get(ptr);
        f.cropWidth = w;
        f.cropHeight = h;
        return 0;
    }

    public static int MediaFilter_setCropTime(long ptr, MediaFilter self, float startTime, float duration) {
        filters.get(ptr).cropDuration = Math.min(duration, filters.get(ptr).source.durationMs / 1000f - startTime);
        return 0;
    }

    public static int MediaFilter_setOutVideoFrameRate(long ptr, MediaFilter self, float fps) {
        return 0;
    }

    public static int MediaFilter_setOutResolution(long ptr, MediaFilter self, int w, int h) {
        Filter f = filters.get(ptr);
        f.outWidth = w;
        f.outHeight = h;
        return 0;
    }

    public static int MediaFilter_setOutFileName(long ptr, MediaFilter self, String filename) {
        File parent = new File(filename).getAbsoluteFile().getParentFile();
        if (!parent.isDirectory()) {
            return -1;
        }
        filters.get(ptr).outPath = filename;
        return 0;
    }

    public static int MediaFilter_getMeidaShowHight(long ptr, MediaFilter self) {
        return filters.get(ptr).source.height;
    }

    public static int MediaFilter_getMediaShowWidth(long ptr, MediaFilter self) {
        return filters.get(ptr).source.width;
    }

    public static int MediaFilter_getMediaRealHight(long ptr, MediaFilter self) {
        return filters.get(ptr).source.height;
    }

    public static int MediaFilter_getMediaRealWidth(long ptr, MediaFilter self) {
        return filters.get(ptr).source.width;
    }

    public static double MediaFilter_getMediaDuration(long ptr, MediaFilter self) {
        return filters.get(ptr).source.durationMs / 1000.0;
    }

    /** The header carries no frame table: every source counts as 30 fps. */
    public static float MediaFilter_getAverFrameRate(long ptr, MediaFilter self) {
        return 30f;
    }

    public static int MediaFilter_getMediaRotate(long ptr, MediaFilter self) {
        return 0;
    }

    /** Bits per second of the whole file. */
    public static long MediaFilter_getMediaVideoRate(long ptr, MediaFilter self) {
        Filter f = filters.get(ptr);
        return new File(f.sourcePath).length() * 8000 / Math.max(1, f.source.durationMs);
    }

    public static int MediaFilter_setScaleModel(long ptr, MediaFilter self, int model, int destWidth, int destHeight, int destEdge) {
        return 0;
    }

    public static int MediaFilter_setReverseMedia(long ptr, MediaFilter self, int onReverse) {
        return 0;
    }

    public static int MediaFilter_getFrameRGBASize(long ptr, MediaFilter self, int[] frameWidth, int[] frameHeight) {
        Mp4Info source = filters.get(ptr).source;
        frameWidth[0] = source.width;
        frameHeight[0] = source.height;
        return source.width * source.height * 4;
    }

    /** A black, opaque frame. */
    public static int MediaFilter_getFrameRGBAData(long ptr, MediaFilter self, float frameTime, byte[] frameData) {
        for (int i = 3; i < frameData.length; i += 4) {
            frameData[i] = (byte) 0xff;
        }
        return 0;
    }

    public static int MediaFilter_setReverseInterval(long ptr, MediaFilter self, float startTime, float duration) {
        return 0;
    }

    /** Microseconds. */
    public static int MediaFilter_getVideoStreamDuration(long ptr, MediaFilter self) {
        return (int) (filters.get(ptr).source.durationMs * 1000);
    }

    public static int MediaFilter_getAudioStreamDuration(long ptr, MediaFilter self) {
        return (int) (filters.get(ptr).source.durationMs * 1000);
    }

    public static int MediaFilter_setMinEage(long ptr, MediaFilter self, int edge) {
        return 0;
    }
}
