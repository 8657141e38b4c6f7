/*
 * Bridges a GL application lifecycle to a native core: the constructor creates the native side, a
 * player and a recorder, and the GL-thread callbacks for create, resize, render, pause, resume,
 * dispose and touches forward to native methods. When the player saves in hardware mode, its save
 * callbacks drive an AVRecorder encoder. The encoder starts on save begin, receives the native
 * render texture with a timestamp for each frame, pulls audio from a native buffer, and stops on
 * end or cancel. The native handle, zeroed on teardown, gates render and dispose, and the thread
 * id captured in create lets releaseGL_stop run its work on the GL thread.
 */
package com.renvozo.mtmvcore.application;

import android.opengl.GLES20;
import android.os.Build;
import android.util.Pair;

import com.renvozo.media.mtmvcore.MTMVConfig;

import java.nio.ByteBuffer;

import unnamed.AVEncoder;
import unnamed.AVRecorder;
import unnamed.FpsLimiter;
import unnamed.GLApplication;
import unnamed.GLApplicationAdapter;
import unnamed.GLGlobals;
import unnamed.GlRenderer;
import unnamed.OutputConfig;
import unnamed.RenderTarget;

/**
 * MTMVCore 相关
 * </br>
 * Java 层 GLThread callback 为 native 相关的 JNI 调用
 */
public final class MTMVCoreApplication extends GLApplicationAdapter implements MTMVPlayer.PlayerActionListener, MTMVPlayer.SaveListener {

    /**
     * Called after native init in create and again at the end of dispose, each time with this
     * application.
     */
    public interface Listener {
        void onCreated(MTMVCoreApplication application);

        void onDisposed(MTMVCoreApplication application);
    }

    /**
     * Native application handle; render returns early and dispose skips native teardown while it
     * is zero, and nativeDestroyOnGL sets it back to zero.
     */
    long mNativeApplication;

    private static final float REFRESH_FRAME_RATE = 30;
    private static final boolean VERBOSE = false;
    private boolean mIsEnableNativeTouch = false;

    private boolean enableFPSLimiter = true;
    /**
     * Throttles render to REFRESH_FRAME_RATE (30 fps) by default; setFPS changes the rate, and
     * resize resets the limiter.
     */
    private FpsLimiter fpsLimiter = new FpsLimiter(REFRESH_FRAME_RATE);

    /**
     * Id of the thread that ran create, used by releaseGL_stop to tell whether it is already on
     * the GL thread.
     */
    private long glThreadId;

    private Listener listener;
    private MTMVPlayer player;

    private boolean mFistRecord = true;
    private AVRecorder mMTAVRecorder;

    @Deprecated
    public static void setLogLevel(int level) {
        MTMVConfig.setLogLevel(level);
    }

    /**
     * Creates the native side first, then a player bound to this application that reports save and
     * player actions back here, and the recorder used for hardware saves.
     */
    public MTMVCoreApplication() {
        nativeCreate();

        player = new MTMVPlayer(this);
        player.setOnSaveListenerInternal(this);
        player.setOnPlayerActionListener(this);

        mMTAVRecorder = new AVRecorder();
    }

    public void setEnableFPSLimiter(boolean enable) {
        enableFPSLimiter = enable;
    }

    public void setFPS(float fps) {
        fpsLimiter.setFps(fps);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public MTMVPlayer getPlayer() {
        return player;
    }

    /**
     * Requires GLGlobals.graphics to be a GlRenderer; otherwise the cast throws
     * ClassCastException.
     */
    public void setIsEnableNativeTouch(boolean isEnableTouchesForJni) {
        mIsEnableNativeTouch = isEnableTouchesForJni;
        ((GlRenderer) GLGlobals.graphics).setInputEnabled(mIsEnableNativeTouch);
    }

    @Override
    public void create() {
        // Native init gets the current surface size before the listener sees the application, so
        // onCreated can rely on an initialized native side.
        nativeInit(GLGlobals.graphics.getWidth(), GLGlobals.graphics.getHeight());

        if (listener != null) {
            listener.onCreated(this);
        }

        // The recorder is prepared only in hardware mode on API 18 (Jelly Bean MR2) or later.
        if (player.getHardwareMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mMTAVRecorder.prepare();
        }

        glThreadId = Thread.currentThread().getId();
    }

    @Override
    public void resize(int width, int height) {
        nativeOnSurfaceChanged(width, height);
        fpsLimiter.reset();
    }

    @Override
    public void render() {
        // Nothing is drawn while the native handle is zero, as it is after dispose.
        if (mNativeApplication == 0) return;

        // Frames are not throttled while the player is saving, so a save is not held to the
        // display rate.
        if (enableFPSLimiter && !player.getSaveMode()) {
            fpsLimiter.limit();
        }

        nativeRender();

        // Rebinds the default framebuffer after native rendering so later GL work targets the
        // window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void pause() {
        nativeOnPause();
    }

    @Override
    public void resume() {
        nativeOnResume();
    }

    @Override
    public void dispose() {
        // The encoder is stopped and released before the recorder itself, and the field is then
        // cleared, so a second dispose skips this block.
        if (mMTAVRecorder != null) {
            if (mMTAVRecorder.getEncoder() != null) {
                mMTAVRecorder.getEncoder().stop();
                mMTAVRecorder.getEncoder().release();
            }
            mMTAVRecorder.release();
            mMTAVRecorder = null;
        }

        // Player teardown and native destruction run only while the handle is live, and
        // nativeDestroyOnGL zeroes it, so this block runs once.
        if (mNativeApplication != 0) {
            player.stopAndRelease(false);
            nativeDestroyOnGL();

            player = null;
        }

        // The listener is cleared after it is notified, so onDisposed fires at most once.
        if (listener != null) {
            listener.onDisposed(this);
            listener = null;
        }
    }

    @Override
    public void touchDown(int id, float x, float y) {
        nativeTouchesBegin(id, x, y);
    }

    @Override
    public void touchUp(int id, float x, float y) {
        nativeTouchesEnd(id, x, y);
    }

    @Override
    public void touchCancel(final int[] ids, final float[] xs, final float[] ys) {
        nativeTouchesCancel(ids, xs, ys);
    }

    @Override
    public void touchMove(int[] ids, float[] xs, float[] ys) {
        nativeTouchesMove(ids, xs, ys);
    }

    @Override
    public void onPaused() {
    }

    public void onResumed() {
    }

    /**
     * Runs nativeReleaseGL_stop on the GL thread and blocks the caller until that call has
     * finished.
     */
    void releaseGL_stop() {
        final Object lock = new Object();
        // A one-element array serves as a mutable flag that the anonymous Runnable can set.
        final boolean[] done = {false};
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                nativeReleaseGL_stop();
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        };

        // On the GL thread the task runs inline, because posting it and then waiting would block
        // the very thread that must run it.
        if (glThreadId == Thread.currentThread().getId()) {
            runnable.run();
        } else {
            // run on the GL thread and wait until it is done
            GLGlobals.app.postRunnable(runnable);
            synchronized (lock) {
                // The loop guards against spurious wakeups; an interrupt is printed and the wait
                // goes on until done is set.
                while (!done[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * GL resources are released before the native object is deleted, and the handle is zeroed
     * afterwards so render and a later dispose stop using it.
     */
    private void nativeDestroyOnGL() {
        nativeReleaseGL_end();

        nativeDelete();
        mNativeApplication = 0;
    }

    private native void nativeCreate();

    private native void nativeDelete();

    private native void nativeInit(int bufferWidth, int bufferHeight);

    private native void nativeOnSurfaceChanged(int bufferWidth, int bufferHeight);

    private native void nativeRender();

    private native void nativeOnPause();

    private native void nativeOnResume();

    private native void nativeReleaseGL_stop();

    private native void nativeReleaseGL_end();

    private native int getRenderTexture();

    private native void resetFrameAvailable();

    private native boolean isFrameAvailable();

    private native int getAudioBufferData(ByteBuffer audioBuffer, int size);

    private static native void nativeTouchesBegin(final int id, final float x, final float y);

    private static native void nativeTouchesEnd(final int id, final float x, final float y);

    private static native void nativeTouchesCancel(final int[] ids, final float[] xs, final float[] ys);

    private static native void nativeTouchesMove(final int[] ids, final float[] xs, final float[] ys);

    /**
     * @deprecated no need
     */
    @Deprecated
    public void setApplication(GLApplication application) {
    }

    /**
     * @deprecated no need
     */
    @Deprecated
    public void setGraphics(RenderTarget graphics, GLApplication application) {
    }

    /**
     * @deprecated no need
     */
    @Deprecated
    public void setSurfaceWidth(int surfaceWidth) {
    }

    /**
     * @deprecated no need
     */
    @Deprecated
    public void setSurfaceHeight(int surfaceHeight) {
    }

    /**
     * @deprecated no need
     */
    @Deprecated
    public void setUseGlFinish(boolean use) {
    }

    @Deprecated
    public int getSurfaceWidth() {
        return 0;
    }

    @Deprecated
    public int getSurfaceHeight() {
        return 0;
    }

    public native void setBackgroundColor(final int r, final int g, final int b);


     /**
      * Rounds to the nearest multiple of 16, with remainders 1 to 7 rounded down and 8 to 15
      * rounded up: 1079 (mod 7) gives 1072, 1080 (mod 8) gives 1088, and 720 stays 720.
      */
     private static int toMultipleOf16(int inputNum) {
         int mod = inputNum % 16;
         if (mod == 0) {
             return inputNum;
         }
         else if (mod <= 7) {
             return inputNum - mod;
         }
         else {
             return inputNum + 16 - mod;
         }
     }


    /**
     * @param inputWidth
     * @param inputHeight
     * @return Pair first 宽度 second 高度.
     */
    public static Pair<Integer, Integer> CalculateBestVideoOutputSize(int inputWidth, int inputHeight) {
         // Each dimension is rounded on its own, so 1080x1920 gives 1088x1920.
         return new Pair<Integer, Integer>(toMultipleOf16(inputWidth), toMultipleOf16(inputHeight));
     }

    @Deprecated
    public int getOutput_width() {
        return MTMVConfig.getMVSizeWidth();
    }

    @Deprecated
    public void setOutput_width(int output_width) {
        // Always throws; the output size is read from MTMVConfig instead.
        throw new RuntimeException("Please Use MTMVConfig.setMVSize to size output size.");
    }

    @Deprecated
    public int getOutput_height() {
        return MTMVConfig.getMVSizeHeight();
    }

    @Deprecated
    public void setOutput_height(int output_height) {
        throw new RuntimeException("Please Use MTMVConfig.setMVSize to size output size.");
    }

    /**
     * Posts an event to the player and prints any NullPointerException from that call, then stops
     * playback and turns hardware mode off.
     */
    private void handleRecordError() {
        try {
            player.postEvent(100, 65537, 0, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        player.stop();
        player.setHardwareMode(false);
    }

    @Override
    public void onSaveBegan(MTMVPlayer ad) {
        // In hardware mode the encoder is created or reset for this save; if none is available the
        // save is stopped, otherwise encoding starts.
        if (player.getHardwareMode()) {
            createMTAVRecorderIfNecessary();

            if (mMTAVRecorder == null || mMTAVRecorder.getEncoder() == null) {
                player.stop();
            } else {
                mMTAVRecorder.getEncoder().start();
            }
        }
    }

    @Override
    public void onSaveFrameAvailable(MTMVPlayer ad, int currentSaveFrameTimeMS) {
        // Encodes the native render texture, converting the frame time from milliseconds to
        // microseconds with a long multiply, so 40 ms becomes 40000 and large times do not
        // overflow int.
        if (player.getHardwareMode() && mMTAVRecorder != null) {
            mMTAVRecorder.encodeFrame(getRenderTexture(), currentSaveFrameTimeMS * 1000L);
        }
    }

    @Override
    public void onSaveEnded(MTMVPlayer ad) {
        // Only stops the encoder; release is left to dispose.
        if (player.getHardwareMode() && mMTAVRecorder != null && mMTAVRecorder.getEncoder() != null) {
            mMTAVRecorder.getEncoder().stop();
        }
    }

    @Override
    public void onSaveCanceled(MTMVPlayer ad) {
        if (player.getHardwareMode() && mMTAVRecorder != null && mMTAVRecorder.getEncoder() != null) {
            mMTAVRecorder.getEncoder().stop();
        }
    }

    /**
     * Builds the output config from the player's save path and the MTMVConfig size, bitrates and
     * frame rate. It creates and wires the encoder on first use and otherwise resets the existing
     * encoder with the new config.
     */
    private AVRecorder createMTAVRecorderIfNecessary() {
        if (player.getHardwareMode()) {
            OutputConfig outputConfig = null;
            try {
                OutputConfig.Builder builder =
                        new OutputConfig.Builder(player.getVideoSavePath());
                builder.videoSize(MTMVConfig.getMVSizeWidth(), MTMVConfig.getMVSizeHeight())
                        .videoBitrate((int) MTMVConfig.getVideoOutputBitrate())
                        .audioBitrate((int) MTMVConfig.getAudioOutputBitrate())
                        .frameRate(MTMVConfig.getVideoOutputFrameRate());

                outputConfig = builder.build();
            } catch (Exception e) {
                // Any builder exception leaves outputConfig null, so the method returns null
                // without touching the encoder.
                e.printStackTrace();
            }

            if (outputConfig == null) {
                return null;
            }

            if (mMTAVRecorder.getEncoder() == null) {
                mMTAVRecorder.createEncoder(outputConfig);
                mMTAVRecorder.getEncoder().setDebugMode(player.getDebugHardwareSaveMode());

                // The encoder pulls its audio from the native side, which fills the given buffer
                // for the requested samples per channel.
                mMTAVRecorder.setAudioSource(new AVRecorder.AudioSource() {
                    @Override
                    public int read(ByteBuffer buffer, int samplerPerChannel) {
                        return  getAudioBufferData(buffer, samplerPerChannel);
                    }
                });

                mMTAVRecorder.getEncoder().setListener(new AVEncoder.Listener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onFrameWritten(long saveFrameTimeSolt) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    // An illegal output path becomes a RuntimeException thrown from the callback,
                    // while a failed or interrupted recording goes to handleRecordError.
                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == AVEncoder.ErrorCode.ILLEGAL_OUTPUT_PATH) {
                            throw new RuntimeException("illegal output file path");
                        } else if (errorCode == AVEncoder.ErrorCode.RECORD_FAILED || errorCode == AVEncoder.ErrorCode.RECORD_INTERRUPTED) {
                            handleRecordError();
                        }
                    }

                    @Override
                    public void onFatalError(int errorCode) {
                        // A fatal interruption or write failure goes to handleRecordError; other
                        // fatal codes are ignored here.
                        if (errorCode == AVEncoder.ErrorCode.RECORD_INTERRUPTED || errorCode == AVEncoder.ErrorCode.WRITE_FAILED) {
                            handleRecordError();
                        }
                    }
                });
            } else {
                mMTAVRecorder.resetEncoder(outputConfig);
            }
        }

        // Returns the shared recorder, unchanged when hardware mode is off.
        return mMTAVRecorder;
    }
}
