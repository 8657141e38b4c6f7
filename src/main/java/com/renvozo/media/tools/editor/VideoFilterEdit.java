/*
 * Adapts a native MediaFilter to the VideoCutter contract. openFile creates a native callback
 * handle and initialises the filter. For a file that exists, it then opens it and caches the
 * dimensions, rotation, bitrate and stream durations in fields that most getters return without
 * another native call. saveVideo needs a successful open: it sets the output path, sends the
 * task's crop, trim, reverse, scale, frame-rate and watermark settings through applyParams, then
 * runs process. Native code reports state back through postInfo, which forwards it to the current
 * listener, and watermark bitmaps reach the filter as numbered PNG files in the external cache
 * directory.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvozo.media.tools.filter.MediaFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import unnamed.EditTask;
import unnamed.NativeLoader;
import unnamed.VideoCutter;

public class VideoFilterEdit extends VideoCutter {
  /**
   * Static, so it is shared by every instance; while it is true, postInfo returns before it even
   * looks up the listener.
   */
  private static boolean listenerDisabled = false;
  private static final Handler mainHandler;
  /**
   * Read once in the constructor. getExternalCacheDir returns null when external storage is
   * unavailable, and in that case addWatermark throws.
   */
  private final File cacheDir;
  private MediaFilter mediaFilter;
  /**
   * True only between a successful openFile and close. saveVideo and close check it, and openFile
   * uses it to close an earlier native session before opening again.
   */
  private boolean opened;
  private int rotation;
  private long videoBitrate;
  private int videoHeight;
  private int videoWidth;
  /**
   * Display size reported by the filter, kept apart from the real frame size held in videoWidth
   * and videoHeight.
   */
  private int mShowWidth;
  private int mShowHeight;
  private long mediaVideoStreamDuration;
  private long mediaAudioStreamDuration;
  /**
   * Numbers each watermark PNG this instance writes; it only grows, so two watermarks of one
   * instance never share a file name.
   */
  private int watermarkCount;

  public enum MTVideoImportSizeMode {
    MT_IMPORT_MAX_SIZE,
    MT_IMPORT_MIN_SIZE,
    MT_IMPORT_MIN_SIZE_MULTIPLE_16,
    MT_IMPORT_FREE
  }

  public enum MeiPaiWaterMarkType {
    WATERMARK_NONE,
    WATERMARK_TOP_LEFT,
    WATERMARK_TOP_RIGHT,
    WATERMARK_BOTTOM_LEFT,
    WATERMARK_BOTTOM_RIGHT
  }

  /**
   * The returned handle is passed to MediaFilter.open as its callback argument; openFile asks for
   * a new one on every call.
   */
  public native long CreateJniCallBack();

  static {
    // The native library must be loaded before any native method of this class or of MediaFilter
    // can run.
    NativeLoader.load();
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * The native filter object is created here, before any file is opened; the context is used only
   * to find the cache directory.
   */
  public VideoFilterEdit(Context context) {
    this.mediaFilter = new MediaFilter();
    this.opened = false;
    this.watermarkCount = 0;
    this.cacheDir = context.getExternalCacheDir();
  }

  @Override
  protected boolean isSupported() {
    return false;
  }

  @Override
  protected void abort() {
    // A missing open is only logged; the abort is still passed to the filter.
    if (!this.opened) {
      Log.e("VideoFilterEdit", "video not opened, abort");
    }
    this.mediaFilter.abort();
  }

  @Override
  protected boolean openFile(String inFilePath) {
    if (this.opened) {
      this.mediaFilter.close();
    }
    Log.d("VideoFilterEdit", "init");
    // Order matters here: the callback handle is created, then the filter is initialised, and only
    // then is the file opened.
    long p = CreateJniCallBack();
    this.mediaFilter.init();
    // For a missing file no native open happens and the open fails.
    if (new File(inFilePath).exists()) {
      try {
        // Any Throwable from the native open is caught, so an error there ends in a false return
        // instead of reaching the caller.
        this.opened = this.mediaFilter.open(inFilePath, p);
        if (this.opened) {
          // These values are read once here, so the getters below return them without crossing
          // into native code.
          this.videoWidth = this.mediaFilter.getMediaRealWidth();
          this.videoHeight = this.mediaFilter.getMediaRealHeight();
          this.mShowWidth = this.mediaFilter.getMediaShowWidth();
          this.mShowHeight = this.mediaFilter.getMediaShowHeight();
          this.rotation = this.mediaFilter.getMediaRotate();
          this.videoBitrate = this.mediaFilter.getMediaVideoRate();
          this.mediaVideoStreamDuration = this.mediaFilter.getVideoStreamDuration();
          this.mediaAudioStreamDuration = this.mediaFilter.getAudioStreamDuration();
          Log.d("VideoFilterEdit", "mVideoWidth " + this.videoWidth + " mVideoHeight " + this.videoHeight + "mRotation" + this.rotation + "mVideoBitrate" + this.videoBitrate + "mediaduration " + this.mediaFilter.getMediaDuration());
          return true;
        }
      } catch (Throwable err) {
        err.printStackTrace();
      }
      return false;
    }
    // The assignment clears opened and supplies the false return in one step.
    return this.opened = false;
  }

  @Override
  protected void close() {
    // When nothing is open, the method only logs, so a second close does no harm.
    if (!this.opened) {
      Log.e("VideoFilterEdit", "Cut video err, open file first!");
      return;
    }
    this.mediaFilter.close();
    Log.i("VideoFilterEdit", "video close");
    this.opened = false;
  }

  @Override
  protected int getVideoWidth() {
    return this.videoWidth;
  }

  @Override // unnamed.VideoCutter
  protected long getVideoStreamDuration() {
    return this.mediaVideoStreamDuration;
  }

  @Override // unnamed.VideoCutter
  protected long getAudioStreamDuration() {
    return this.mediaAudioStreamDuration;
  }

  @Override
  protected long getVideoBitrate() {
    return this.videoBitrate;
  }

  @Override
  protected int getShowWidth() {
    return this.mShowWidth;
  }

  @Override
  protected int getShowHeight() {
    return this.mShowHeight;
  }

  @Override
  protected int getVideoHeight() {
    return this.videoHeight;
  }

  @Override
  protected boolean saveVideo(EditTask param) {
    if (!this.opened) {
      Log.e("VideoFilterEdit", "Cut video err, open file first!");
      return false;
    }
    String outFileName = param.outPath;
    Log.e("VideoFilterEdit", "Set out file name: " + outFileName);
    // A negative result from setOutFileName stops the save before any edit parameter reaches the
    // filter.
    boolean result = this.mediaFilter.setOutFileName(outFileName) >= 0;
    if (!result) {
      Log.e("VideoFilterEdit", "Open out file err!");
      return false;
    }
    applyParams(param);
    // process is treated as successful only when it returns exactly 0.
    return this.mediaFilter.process() == 0;
  }

  @Override
  protected double getDuration() {
    // Unlike the cached size fields, the duration is asked of the filter on each call.
    double result = this.mediaFilter.getMediaDuration();
    return result;
  }

  @Override
  protected int getRotation() {
    return this.rotation;
  }

  @Override
  protected Bitmap getFrame(float startTime) {
    int[] frame_w = {0};
    int[] frame_h = {0};
    // The native side fills width and height through index 0 of the one-element arrays and returns
    // the byte length used for the buffer below. A result of zero or less makes the method return
    // null.
    int size = this.mediaFilter.getFrameRGBASize(frame_w, frame_h);
    if (size > 0) {
      byte[] frame_data = new byte[size];
      Log.e("VideoFilterEdit", "size " + size);
      int ret = this.mediaFilter.getFrameRGBAData(startTime, frame_data);
      if (ret < 0) {
        Log.e("VideoFilterEdit", "Get frame data 2 Bimap null");
        return null;
      }
      // copyPixelsFromBuffer copies the bytes as they are and needs at least width*height*4 bytes
      // for ARGB_8888. For a 640x360 frame that is 921600 bytes.
      Bitmap bmp = Bitmap.createBitmap(frame_w[0], frame_h[0], Bitmap.Config.ARGB_8888);
      bmp.copyPixelsFromBuffer(ByteBuffer.wrap(frame_data));
      return bmp;
    }
    Log.e("VideoFilterEdit", "size is < 0");
    return null;
  }

  @Override
  protected float getFrameRate() {
    return this.mediaFilter.getAverageFrameRate();
  }

  @Override
  public void onReset() {
  }

  private void applyParams(EditTask param) {
    // Each setting is sent only when its task field passes the check, so negative or zero fields
    // leave the filter's own setting in place.
    if (param.cropX >= 0 && param.cropY >= 0) {
      this.mediaFilter.setCropPos(param.cropX, param.cropY);
    }
    if (param.cropWidth > 0 && param.cropHeight > 0) {
      this.mediaFilter.setCropResolution(param.cropWidth, param.cropHeight);
    }
    if (param.reverseEnd > 0.0f) {
      this.mediaFilter.setReverseMedia(2);
      this.mediaFilter.setReverseInterval(param.reverseStart, param.reverseEnd);
    }
    if (param.outWidth > 0 && param.outHeight > 0) {
      this.mediaFilter.setOutResolution(param.outWidth, param.outHeight);
    }
    // A duration of zero or less, or Double.MAX_VALUE, is replaced by the full media duration and
    // written back into the task. For example, startTime 2.0 and duration 0 on a 10 s file lead to
    // setCropTime(2.0, 10.0).
    if (param.duration <= 0.0d || param.duration == Double.MAX_VALUE) {
      param.duration = this.mediaFilter.getMediaDuration();
    }
    if (param.startTime >= 0.0d && param.duration > 0.0d) {
      this.mediaFilter.setCropTime((float) param.startTime, (float) param.duration);
    }
    // This uses the task's getMode() result when any scale target is positive; the call on the
    // next line runs for every task with scaleMode.
    if (param.scaleWidth > 0 || param.scaleHeight > 0 || param.scaleMinEdge > 0) {
      this.mediaFilter.setScaleModel(param.getMode(), param.scaleWidth, param.scaleHeight, param.scaleMinEdge);
    }
    this.mediaFilter.setScaleModel(param.scaleMode, param.scaleWidth, param.scaleHeight, param.scaleMinEdge);
    if (param.reverseStart >= 0.0f && param.reverseEnd > 0.0f) {
      this.mediaFilter.setReverseMedia(2);
      this.mediaFilter.setReverseInterval(param.reverseStart, param.reverseEnd);
    }
    // After the minimum edge is set, the output resolution is sent again as 0 x 0, which follows
    // any outWidth/outHeight sent above.
    if (param.getMinEage() > 0) {
      this.mediaFilter.setMinEage(param.getMinEage());
      this.mediaFilter.setOutResolution(0, 0);
    }
    if (param.getFrameRate() > 0.0d) {
      this.mediaFilter.setOutVideoFrameRate(param.getFrameRate());
    }
    // An unusable cache directory makes addWatermark throw IllegalStateException out of saveVideo,
    // after the other settings are sent and before process runs.
    for (EditTask.WatermarkSpec spec : param.watermarks) {
      addWatermark(spec.bitmap, spec.x, spec.y, spec.width, spec.height, spec.start, spec.duration);
    }
  }

  // Called from native code to report the processing state to the listener.
  public void postInfo(int state, double duration, double timeStamp) {
    WeakReference<CutListener> referData;
    if (listenerDisabled) {
      return;
    }
    // The listener is looked up under the class lock, then held only weakly while it is called
    // back outside the lock.
    synchronized (VideoFilterEdit.class) {
      if (getListener() == null) {
        Log.e("VideoFilterEdit", "_postInfo getListener() == null return");
        return;
      }
      referData = new WeakReference<>(getListener());
    }
    // State 1 maps to onBegan, 2 to onProgress, 3 to onEnded and 4 to onCanceled; any other state
    // is ignored.
    if (state == 1) {
      if (referData.get() != null) {
        WeakReference<CutListener> referData2 = referData;
        CutListener cutListener = referData2.get();
        if (cutListener != null) {
          cutListener.onBegan(this);
        }
      }
    } else if (state == 2) {
      if (referData.get() != null) {
        WeakReference<CutListener> referData3 = referData;
        CutListener cutListener2 = referData3.get();
        if (cutListener2 != null) {
          cutListener2.onProgress(this, duration, timeStamp);
        }
      }
    } else if (state == 3) {
      if (referData.get() != null) {
        WeakReference<CutListener> referData4 = referData;
        CutListener cutListener3 = referData4.get();
        if (cutListener3 != null) {
          cutListener3.onEnded(this);
        }
      }
    } else if (4 == state && referData.get() != null) {
      WeakReference<CutListener> referData5 = referData;
      CutListener cutListener4 = referData5.get();
      if (cutListener4 != null) {
        cutListener4.onCanceled(this);
      }
    }
  }

  public void addWatermark(Bitmap watermark, float x, float y, float width, float height, double startTime, double duration) {
    // A null bitmap is logged and skipped without consuming a file number.
    if (watermark == null) {
      Log.e("VideoFilterEdit", "WatermarkFile bitmap is null");
      return;
    }
    if (this.cacheDir == null || !this.cacheDir.isDirectory()) {
      throw new IllegalStateException("Water mark try to use cache dir but it can use for now.");
    }
    String watermarkFileName = "watermark_" + String.valueOf(this.watermarkCount) + ".png";
    // The counter moves on before the write, so a failed write still uses up its number.
    this.watermarkCount++;
    File watermarkFile = new File(this.cacheDir, watermarkFileName);
    String watermarkFilePath = this.cacheDir + "/" + watermarkFileName;
    try {
      FileOutputStream out = new FileOutputStream(watermarkFilePath);
      // PNG is lossless, so the quality value 100 has no effect on the output.
      watermark.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d("VideoFilterEdit", "WatermarkFile  " + watermarkFilePath + " x:" + x + "y:" + y + "w:" + width + "h:" + height + "start:" + startTime + "duration " + duration);
    // Write errors are swallowed above; the filter is told about the watermark only when a file
    // exists at that path.
    if (watermarkFile.exists()) {
      // The float coordinates are truncated to int, so x = 10.9 becomes 10, and the times are
      // narrowed to float.
      this.mediaFilter.setWatermark(watermarkFilePath, (int) x, (int) y, (int) width, (int) height, (float) startTime, (float) duration);
    }
  }
}
