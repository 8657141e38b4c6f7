/*
 * Captures audio on one shared background thread and hands each filled buffer to a RecordCallback,
 * while start, stop, cancel, timeout and error events are posted to the main looper. startRecord2
 * marks the recorder as started, queues it on the executor and arms a timeout; run then opens the
 * AudioRecord, probes the first reads and loops reading until the state leaves recording or
 * paused. The atomic state is shared by the caller, the main-thread handler and the record thread,
 * and the lock object carries pause, resume and stop wake-ups. Subclasses choose the buffer type
 * through allocateBuffer and readBuffer.
 */
package unnamed;

import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AudioRecorder<Buffer> implements Handler.Callback, Runnable {

    private static final int MSG_WHAT_RECORD_TIMEOUT = 135790;
    private static final int STATE_IDLE = 0;
    private static final int STATE_AUDIO_RECORD_START = 1;
    private static final int STATE_AUDIO_RECORD_STARTING = 2;
    private static final int STATE_AUDIO_RECORDING = 3;
    private static final int STATE_AUDIO_RECORD_STOP = 4;
    private static final int STATE_AUDIO_RECORD_STOPPED = 5;
    private static final int STATE_AUDIO_RECORD_PAUSE = 6;
    private static final String TAG = "MTAudioRecorder";

    /**
     * With no core threads, at most one worker and a one-slot queue, one recorder runs and one
     * waits; a further submission goes to the rejection handler. An idle worker ends after five
     * seconds.
     */
    private static final ThreadPoolExecutor recordExecutor = new ThreadPoolExecutor(0, 1, 5L, TimeUnit
            .SECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, "MTAudioRecorderThread");
        }
    }, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The newest request wins: the waiting recorder is pulled from the queue to make room,
            // then reports a cancel so its caller still gets an end event. After shutdown the new
            // request is dropped.
            if (!executor.isShutdown()) {
                AudioRecorder previous = (AudioRecorder) executor.getQueue().poll();
                executor.execute(r);
                if (previous != null) {
                    previous.notifyRecordCancel();
                }
            }
        }
    });


    /**
     * onBufferReady runs directly on the record thread and receives the same buffer object each
     * time, refilled by the next read; the other methods are posted to the main looper.
     */
    public interface RecordCallback<T> {
        /**
         * called when audio record has been started.
         */
        @MainThread
        void onRecordStart();

        /**
         * called when audio record has been cancelled.
         */
        @MainThread
        void onRecordCancel();

        /**
         * called on the record thread for each buffer that has been read.
         */
        @WorkerThread
        void onBufferReady(T buffer, int bufferSize);

        /**
         * called when audio record has been stopped.
         */
        @MainThread
        void onRecordStop();

        /**
         * called when audio record has not been started before the timeout.
         */
        @MainThread
        void onRecordTimeout();

        /**
         * called when audio record start failed.
         */
        @MainThread
        void onRecordError();
    }

    private AudioRecord audioRecord;
    @NonNull
    private final Handler handler;
    @NonNull
    private final String tag;
    private int audioSource;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private int bufferSize;
    @NonNull
    private final RecordCallback<Buffer> callback;
    @NonNull
    private final AtomicInteger state = new AtomicInteger(STATE_IDLE);
    private final Object lock = new Object();
    private long startTimeMillis;
    private long stopTimeMillis;

    /**
     * Log prefix from the text after '@' in the default toString, e.g. "Instance[1a2b3c]"; without
     * '@', indexOf gives -1 and the whole string is kept.
     */
    private String createTag() {
        try {
            String originTag = toString();
            return "Instance[" + originTag.substring(originTag.indexOf("@") + 1) + "]";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    /**
     * minBufferSize is used both for the AudioRecord buffer and as the length of every read. The
     * handler is bound to the main looper whatever thread constructs the recorder.
     */
    public AudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat, int
            minBufferSize, @NonNull RecordCallback<Buffer> callback) {
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.tag = createTag();
        this.bufferSize = minBufferSize;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
        this.callback = callback;
    }

    /**
     * Acts only while the state is still START, meaning run has not yet claimed the recorder: the
     * queued task is dropped and a timeout reported. Returning false passes the message on to
     * Handler's default handler, which ignores it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_RECORD_TIMEOUT && state.get() == STATE_AUDIO_RECORD_START) {
            recordExecutor.remove(this);
            notifyRecordTimeout();
        }

        return false;
    }

    /**
     * Ignored unless IDLE. START is set before queuing so run's compareAndSet can claim it. The
     * timeout is in milliseconds and run cancels it on entry, so it only bounds the wait in the
     * executor queue.
     */
    public void startRecord2(long timeout) {
        Log.d(TAG, tag + " startRecord() called with: timeout = [" + timeout + "]");
        if (state.get() == STATE_IDLE) {
            this.startTimeMillis = System.currentTimeMillis();
            state.set(STATE_AUDIO_RECORD_START);
            recordExecutor.execute(this);
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_RECORD_TIMEOUT;
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Once run has claimed the recorder (STARTING, RECORDING or PAUSE), only the state flips to
     * STOP and run reports onRecordStop after its loop ends. In every other state, including START
     * while queued and STOPPED, the task and timeout are removed and onRecordCancel is reported.
     */
    public void stopRecord2() {
        Log.d(TAG, tag + " stopRecord() called");
        this.stopTimeMillis = System.currentTimeMillis();
        int _state = state.get();
        if (_state == STATE_AUDIO_RECORD_STARTING || _state == STATE_AUDIO_RECORDING || _state == STATE_AUDIO_RECORD_PAUSE) {
            state.set(STATE_AUDIO_RECORD_STOP);
        } else {
            state.set(STATE_AUDIO_RECORD_STOPPED);
            recordExecutor.remove(this);
            handler.removeMessages(MSG_WHAT_RECORD_TIMEOUT);
            notifyRecordCancel();
        }
        // Wakes a record thread parked in pause; it then does one more read and delivery before
        // the loop check sees STOP.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void pauseRecord() {
        synchronized (lock) {
            state.set(STATE_AUDIO_RECORD_PAUSE);
        }
    }

    /**
     * Setting RECORDING and notifying under lock keeps run from testing PAUSE, missing this notify
     * and then waiting.
     */
    public void resumeRecord() {
        synchronized (lock) {
            state.set(STATE_AUDIO_RECORDING);
            lock.notifyAll();
        }
    }

    /**
     * STARTING becomes RECORDING only if no stop or pause came in meanwhile, so a stop during
     * startup ends the loop before its first loop read; onRecordStart is posted in either case.
     */
    private void notifyRecordStart() {
        Log.d(TAG, tag + " onAudioRecordStart() called: It takes " + (System.currentTimeMillis() - startTimeMillis) + "" +
                "ms" + " to start record audio.");
        if (state.get() == STATE_AUDIO_RECORD_STARTING) {
            state.set(STATE_AUDIO_RECORDING);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordStart();
            }
        });
    }

    private void notifyRecordTimeout() {
        Log.d(TAG, tag + " onAudioRecordTimeout() called");
        state.set(STATE_AUDIO_RECORD_STOPPED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordTimeout();
            }
        });
    }

    private void notifyRecordError() {
        Log.d(TAG, tag + " onAudioRecordError() called");
        state.set(STATE_AUDIO_RECORD_STOPPED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordError();
            }
        });
    }

    private void deliverBuffer(Buffer buffer, int size) {
        callback.onBufferReady(buffer, size);
    }

    private void notifyRecordStop() {
        Log.d(TAG, tag + " onAudioRecordStop() called: It takes " + (System.currentTimeMillis() - stopTimeMillis) + "ms"
                + " to stop record audio.");
        state.set(STATE_AUDIO_RECORD_STOPPED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordStop();
            }
        });
    }

    private void notifyRecordCancel() {
        Log.d(TAG, tag + " onAudioRecordCancel() called");
        state.set(STATE_AUDIO_RECORD_STOPPED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordCancel();
            }
        });
    }

    /**
     * True when the first bufferSize bytes are all zero; a size of zero or a negative read result
     * also gives true.
     */
    private boolean isSilent(byte[] buffer, int bufferSize) {
        for (int i = 0; i < bufferSize; ++i) {
            if (buffer[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        // Once the record thread takes the recorder, the timeout no longer applies, however long
        // opening the device takes.
        handler.removeMessages(MSG_WHAT_RECORD_TIMEOUT);
        try {
            // Returns before opening the device if the recorder was already STOPPED, for example
            // cancelled or timed out while queued.
            if (!state.compareAndSet(STATE_AUDIO_RECORD_START, STATE_AUDIO_RECORD_STARTING)
                    && state.get() == STATE_AUDIO_RECORD_STOPPED) {
                return;
            }
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
            // The AudioRecord can be constructed yet report uninitialized when the device cannot
            // be set up with these parameters.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                notifyRecordError();
                return;
            }

            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                notifyRecordError();
                return;
            }

            byte[] initBuffer = new byte[bufferSize];
            audioRecord.read(initBuffer, 0, bufferSize);
            boolean isRecording = false;
            // some devices need extra reads before the recorder delivers real data
            switch (Build.MODEL) {
                case "HUAWEI TAG-TL00":
                case "A0001":
                    // For these models a positive read count means started; zero or an error code
                    // means error.
                    if (audioRecord.read(initBuffer, 0, bufferSize) > 0) {
                        isRecording = true;
                    }
                    break;
                case "Meitu M4":
                case "Meitu M4s":
                    // Up to ten reads; the first with any nonzero byte means started, ten silent
                    // reads mean error.
                    for (int i = 0; i < 10; ++i) {
                        int size = audioRecord.read(initBuffer, 0, bufferSize);
                        if (!isSilent(initBuffer, size)) {
                            isRecording = true;
                            break;
                        }
                    }
                    break;
                case "A31":
                    audioRecord.read(initBuffer, 0, bufferSize);
                    isRecording = true;
                    break;
                default:
                    isRecording = true;
            }

            if (isRecording) {
                notifyRecordStart();
            } else {
                notifyRecordError();
                return;
            }

            Buffer buffer = allocateBuffer(bufferSize);
            while (state.get() == STATE_AUDIO_RECORDING || state.get() == STATE_AUDIO_RECORD_PAUSE) {
                synchronized (lock) {
                    if (state.get() == STATE_AUDIO_RECORD_PAUSE) {
                        Log.d(TAG, "Pause audio record.");
                        // Any notifyAll on lock, from resumeRecord or stopRecord2, lets the thread
                        // continue to the read below.
                        lock.wait();
                    }
                }

                int size = readBuffer(audioRecord, buffer, bufferSize);
                deliverBuffer(buffer, size);
            }
            audioRecord.stop();
            notifyRecordStop();
        } catch (Exception e) {
            e.printStackTrace();
            notifyRecordError();
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    protected abstract Buffer allocateBuffer(int bufferSize);

    /**
     * Its return value is passed to onBufferReady as the size, as is.
     */
    protected abstract int readBuffer(AudioRecord audioRecord, Buffer buffer, int bufferSize);

    public static AudioRecorder<byte[]> createRecorder(int audioSource, int sampleRate, int channelConfig, int
            audioFormat, int minBufferSize, @NonNull RecordCallback<byte[]> callback) {
        return new AudioRecorder<byte[]>(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize, callback) {
            @Override
            protected byte[] allocateBuffer(int bufferSize) {
                return allocateBytes(bufferSize);
            }

            protected byte[] allocateBytes(int bufferSize) {
                return new byte[bufferSize];
            }

            @Override
            protected int readBuffer(AudioRecord audioRecord, byte[] buffer, int bufferSize) {
                return audioRecord.read(buffer, 0, bufferSize);
            }
        };
    }

    public static AudioRecorder<byte[]> createRecorderWithMinBuffer(int audioSource, int sampleRate, int channelConfig,
                                                                    int audioFormat, @NonNull RecordCallback<byte[]>
                                                                            callback) {
        // getMinBufferSize returns a negative error code for unsupported settings; passed on as
        // is, it makes the AudioRecord constructor in run throw, which ends in onRecordError.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        return createRecorder(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize, callback);
    }
}
