/*
 * Decides when to upload stored events and runs each upload on its own thread. onTrigger records a
 * pending trigger type, and queueIdle, run when the queue it is registered on goes idle, turns
 * that into an upload when this is not another process and the policy allows it. tryUpload starts
 * a thread at once for types 101 and 102; for other types it starts one only if the interval since
 * the last upload has passed or enough events are stored. The thread builds batches with
 * EventDataAssembler, wraps each with RequestBuilder, posts it with retries, and deletes or keeps
 * the rows according to the result. A non-null uploadThread blocks a second upload until the
 * running one ends.
 */
package unnamed;

import android.content.Context;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

/**
 *
 * 1. 满足用户在某一次操作的时候调用上传方法
 * 2. 满足策略允许的时间上传
 * 3. 监听IdleHandler(空闲的时候上传)
 *
 */
public class EventUploader implements TriggerListener, MessageQueue.IdleHandler {
    /**
     * -1 means no trigger is pending. Once 101 or 102 is set it stays pending, while other types
     * overwrite each other.
     */
    private int pendingType = -1;
    /**
     * Starts at 0, so the current time minus it is far above a 60000 ms interval and the first
     * time check passes.
     */
    private long lastUploadTime;
    private Thread uploadThread;
    private final UploadCallback listener;

    public EventUploader(UploadCallback listener) {
        this.listener = listener;
        TaskScheduler.addIdleHandler(this);
    }

    @Override
    public void onTrigger(int type) {
        // Once 101 or 102 is pending, later triggers cannot replace it before the next idle pass.
        if (pendingType == 101 || pendingType == 102) {
            return;
        }
        pendingType = type;
    }

    @Override
    public boolean queueIdle() {
        if (pendingType != -1) {
            SdkContext sdkContext = SdkContext.getInstance();
            // Uploads run only when isOtherProcess() is false, and the policy allows it.
            if (!sdkContext.isOtherProcess() &&
                    UploadPolicy.isAllowed(sdkContext, "EventUploader")) {
                tryUpload(pendingType);
            }
        }
        // Cleared even when the upload was refused or skipped, so the trigger is dropped rather
        // than kept for the next idle pass.
        pendingType = -1;
        // Returning true keeps this handler registered for later idle passes.
        return true;
    }

    private void tryUpload(int pendingType) {
        // An upload is already running, so this trigger is dropped.
        if (uploadThread != null) {
            return;
        }
        if (pendingType == 101 || pendingType == 102) {
            Logger2.info("EventUploader", "Start upload with type:" + pendingType);
            startUploadThread();
            return;
        }
        SdkContext config = SdkContext.getInstance();
        UploadConfig sessionConfig = config.getSessionConfig();
        // Interval in ms, with 60000 passed in. For example, a last upload 100000 ms ago starts an
        // upload, while 30000 ms ago falls through to the count check.
        int intervalTime = sessionConfig.getUpTime(60 * 1000);
        long spaceTime = System.currentTimeMillis() - lastUploadTime;
        if (spaceTime > intervalTime) {
            Logger2.info("EventUploader", "Start upload with time:[%s, %s]", spaceTime, intervalTime);
            startUploadThread();
            return;
        }
        Context context = config.getContext();
        int thresholdSize = sessionConfig.getUpNumber(20);
        // Counts only non-marker rows, matching what the assembler sends. An upload starts when
        // more than the threshold are stored, e.g. 21 events against 20.
        long count = EventStore.count(context,
                "event_type NOT IN(?,?)",
                new String[]{String.valueOf(-101), String.valueOf(-102)});
        if (count > thresholdSize) {
            Logger2.info("EventUploader", "Start upload with size:[%s, %s]", count, thresholdSize);
            startUploadThread();
        }
    }

    private void startUploadThread() {
        // Only events stored before this moment go into this upload; later ones wait for the next.
        long deadline = System.currentTimeMillis();
        uploadThread = new UploadThread(deadline);
        uploadThread.start();
    }

    class UploadThread extends Thread {
        private long uploadTime;

        UploadThread(long uploadTime) {
            // Set by the constructor as well, so uploadThread is non-null as soon as the thread
            // object exists.
            EventUploader.this.uploadThread = this;
            this.uploadTime = uploadTime;
            setName("Teemo-EventUploader");
        }

        @Override
        public void run() {
            uploadAll(uploadTime);
            // Set after the upload ends, early stops included, so the interval counts from
            // completion. Clearing uploadThread then allows the next upload.
            lastUploadTime = System.currentTimeMillis();
            uploadThread = null;
        }
    }

    private void uploadAll(long uploadTime) {
        SdkContext context = SdkContext.getInstance();
        RequestBuilder requestBuilder = new RequestBuilder(context);
        // One assembler serves the whole run, and its build cap ends the loop after seven batches
        // at most.
        Payload dataAssembler = new EventDataAssembler(uploadTime, context);
        byte[] data = dataAssembler.getBytes();
        while (data != null && data.length > 0) {
            Logger2.debug("EventUploader", "Teemo want upload data len:" + data.length);
            byte[] packet = requestBuilder.buildPacket(data);
            if (packet == null || packet.length == 0) {
                return;
            }
            int code = postData(context, packet);
            // 0 stops the run and keeps the batch; only a later flush deletes its rows.
            if (code == 0) {
                return;
            }
            // -1 gives the batch up and deletes its rows. For 1, the next getBytes call deletes
            // them.
            if (code == -1) {
                dataAssembler.flush();
            }
            data = dataAssembler.getBytes();
        }
    }

    private int postData(SdkContext context, byte[] data) {
        return postWithRetry(context, data, null, 5);
    }

    /**
     * Returns 1 on "T". Returns 0 for a null body, an unknown reply, or two "F"/"H" replies in a
     * row. Returns -1 for two "P" replies in a row or when count runs out. Each retry spends one
     * of count; for example, replies F, P, F, P, F use all five posts, and the next call returns
     * -1.
     */
    private int postWithRetry(SdkContext context, byte[] data, String last, int count) {
        if (count <= 0) {
            Logger2.error("EventUploader", "Post: The number of retries has reached the maximum. clear data.");
            return -1;
        }
        long timeMillis = System.currentTimeMillis();
        Logger2.info("EventUploader", "Post: request data len:" + data.length);
        String url = context.getUploadUrl();
        HttpClient httpClient = HttpClientFactory.create(url);
        HttpClient.HttpResponse response = httpClient.post(url, data);
        // The callback hears about every attempt, retries included, before the reply is checked.
        notifyListener(timeMillis, response);

        byte[] httpRespData = response.getBody();
        if (httpRespData == null) {
            Logger2.error("EventUploader", "Post: http response data is null. http-code:" + response.getStatusCode());
            return 0;
        }
        // Decoded with the platform default charset.
        String result = new String(httpRespData);
        Logger2.debug("EventUploader", "Post: http response code:%s result:%s", response.getStatusCode(), result);
        if ("T".equals(result)) {
            return 1;
        }
        if ("P".equals(result)) {
            if ("P".equals(last)) {
                return -1;
            } else {
                return postWithRetry(context, data, "P", count - 1);
            }
        }
        if ("F".equals(result) || "H".equals(result)) {
            if ("F".equals(last) || "H".equals(last)) {
                return 0;
            } else {
                return postWithRetry(context, data, result, count - 1);
            }
        }
        return 0;
    }

    /**
     * 通知上传回调
     */
    private void notifyListener(long timeMillis, @NonNull HttpClient.HttpResponse response) {
        if (listener != null) {
            // Reports the elapsed ms of this one attempt only.
            listener.onUploaded(System.currentTimeMillis() - timeMillis, response);
        }
    }
}
