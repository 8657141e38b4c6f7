// Stand-in for the media parsing of the native players (libmtplayer and Android's MediaPlayer).
package com.renvozo.mtplayer;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the media parsing of the native players (libmtplayer and Android's MediaPlayer):
 * reads an MP4's duration (moov/mvhd) and video size (first trak/tkhd with a size) from the file.
 * install() makes Robolectric's ShadowMediaPlayer take the media info of any MP4 the app opens,
 * by path or by file descriptor (assets); call it before the app plays through MediaPlayer.
 */
public final class Mp4Info {
    public long durationMs;
    public int width;
    public int height;

    private static final Map<String, Mp4Info> byDescriptor = new HashMap<>();

    /** Returns null when the file is missing or holds no movie header; an http path is fetched first. */
    public static Mp4Info read(String path) {
        if (path.startsWith("http://")) {
            try (java.io.InputStream in = new java.net.URL(path).openStream()) {
                java.io.File file = java.io.File.createTempFile("mp4info", ".mp4");
                java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                Mp4Info info = read(file.getPath());
                file.delete();
                return info;
            } catch (IOException e) {
                return null;
            }
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return read(file.getChannel(), 0, file.length());
        } catch (IOException e) {
            return null;
        }
    }

    public static Mp4Info read(FileChannel channel, long start, long end) throws IOException {
        Mp4Info info = new Mp4Info();
        walk(channel, start, end, info);
        return info.durationMs > 0 ? info : null;
    }

    private static void walk(FileChannel channel, long pos, long end, Mp4Info info) throws IOException {
        while (pos + 8 <= end) {
            ByteBuffer head = readAt(channel, pos, 16);
            long size = head.getInt() & 0xffffffffL;
            String type = new String(new byte[]{head.get(), head.get(), head.get(), head.get()}, "ISO-8859-1");
            int headerSize = 8;
            if (size == 1) {
                size = head.getLong();
                headerSize = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerSize) {
                return;
            }
            long body = pos + headerSize;
            if (type.equals("moov") || type.equals("trak")) {
                walk(channel, body, pos + size, info);
            } else if (type.equals("mvhd")) {
                ByteBuffer b = readAt(channel, body, 32);
                boolean v1 = b.get(0) == 1;
                long timescale = b.getInt(v1 ? 20 : 12) & 0xffffffffL;
                long duration = v1 ? b.getLong(24) : b.getInt(16) & 0xffffffffL;
                info.durationMs = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (type.equals("tkhd") && info.width == 0) {
                ByteBuffer b = readAt(channel, body, 96);
                int at = b.get(0) == 1 ? 88 : 76;
                info.width = b.getInt(at) >>> 16;
                info.height = b.getInt(at + 4) >>> 16;
            }
            pos += size;
        }
    }

    private static ByteBuffer readAt(FileChannel channel, long pos, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining() && channel.read(buffer, pos + buffer.position()) > 0) {
        }
        buffer.flip();
        return buffer;
    }

    public static void install() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String key = fd + "@" + offset;
            try {
                FileChannel channel = new FileInputStream(fd).getChannel();
                byDescriptor.put(key, read(channel, offset, channel.size()));
            } catch (IOException e) {
                byDescriptor.remove(key);
            }
            return key;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            Mp4Info info = byDescriptor.containsKey(name) ? byDescriptor.get(name) : read(name);
            if (info == null) {
                return null;
            }
            ShadowMediaPlayer.MediaInfo mediaInfo = new ShadowMediaPlayer.MediaInfo((int) info.durationMs, 0);
            mediaInfo.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return mediaInfo;
        });
    }
}
