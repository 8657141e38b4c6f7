package unnamed;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The media tools' cut muxer: an H.264 MediaCodec encoder fed through its input surface
 * (FrameRenderer draws into it) and a MediaMuxer writing the MP4. The muxer starts when the encoder
 * reports its format, with the audio track given to addTrack; audio samples are written as they
 * come. The video state is 1 while the encoder takes frames (from its start to the end of stream),
 * then 2. A positive saveBitrate replaces bitrate; the audio format of the constructor is the one
 * addTrack gives, and the context is not needed.
 */
public class CutMuxer {
    private final MediaCodec encoder;
    private final Surface inputSurface;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaFormat audioFormat;
    private int videoTrack = -1, audioTrack = -1;
    private int videoState = 1;
    private boolean started;

    public CutMuxer(Context context, int width, int height, int bitrate, File output, int saveBitrate, int frameRate,
                    SampleFormat audio) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface colour format: frames come in through the input surface, never through input
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, saveBitrate > 0 ? saveBitrate : bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // The interval is in seconds, so there is one key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec needs the input surface made after configure and before start.
        inputSurface = encoder.createInputSurface();
        encoder.start();
        muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    /** The audio track, added when the muxer starts. */
    public void addTrack(MediaFormat format) {
        audioFormat = format;
    }

    public boolean isStarted() {
        return started;
    }

    public int getVideoState() {
        return videoState;
    }

    /** Writes an audio sample. */
    public void writeSample(ByteBuffer buffer, MediaCodec.BufferInfo sampleInfo) {
        // audioTrack stays -1 until the muxer has started with an audio format, so call this only
        // after addTrack and isStarted.
        muxer.writeSampleData(audioTrack, buffer, sampleInfo);
    }

    /** Writes what the encoder has ready; at the end of stream, everything up to its last frame. */
    public void drain(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
            videoState = 2;
        }
        while (true) {
            // While streaming it polls without waiting and returns at the first empty poll; at the
            // end of stream it waits up to 10 ms a poll and loops until the end-of-stream buffer.
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A muxer can start only once, and the video format is known only now, so both
                // tracks are added here, then started.
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) {
                    audioTrack = muxer.addTrack(audioFormat);
                }
                muxer.start();
                started = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec config buffers are skipped because the track format already carries them;
                // empty buffers and output before the start are dropped.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && started) {
                    data.position(info.offset).limit(info.offset + info.size);
                    muxer.writeSampleData(videoTrack, data, info);
                }
                // Each dequeued buffer is released, written or not, so the encoder keeps free
                // output buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Stops the encoder and closes the file. */
    public void finish() {
        encoder.stop();
        encoder.release();
        inputSurface.release();
        // MediaMuxer.stop throws on a muxer that never started; release runs either way.
        if (started) {
            muxer.stop();
        }
        muxer.release();
    }
}
