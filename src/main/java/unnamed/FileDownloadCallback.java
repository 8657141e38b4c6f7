/*
 * Saves a response body to a file and can resume across attempts using a stored progress record
 * keyed by the request URL. A non-success status fails at once. Otherwise the total size is read
 * from the headers and checked against any saved record, or a fresh record is saved when none
 * exists. The body is then written from the recorded offset, and the record is updated after every
 * chunk. When the stream ends, the record is deleted if the written bytes equal the file size, and
 * onComplete fires unless a failure was reported.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class FileDownloadCallback extends BaseCallback {

    private String fileSavePath = "";
    /**
     * Size of each read chunk: 256 KiB.
     */
    private int bufferSize = 1024 * 256;

    private static final String TAG = "aab";

    public FileDownloadCallback(String fileSavePath) {
        this.fileSavePath = fileSavePath;
        LogUtils.logger.error(TAG, "fileSavePath: " + fileSavePath);
    }

    public String getFileSavePath() {
        return this.fileSavePath;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    @Override
    public final void onError(ApiRequest task, Exception e) {
        // Transport failures have no HTTP status, so -1 is passed as the code.
        onFailure2(getTask(), -1, e);
    }

    @Override
    public final void onResponse2(HttpResult result) {
        // Both start at 0, so a download with no saved record writes from the start of the file.
        long recordOfFileSize = 0;
        long recordOfWrite = 0;

        Response response = result.getResponse();

        if (!response.isSuccessful()) {
            close(response);
            onFailure2(getTask(), response.code(), new Exception("statusCode is : " + response.code()));
            return;
        }

        long httpFileSize = getContentLength(response);
        long httpContentLength = response.body().contentLength();
        LogUtils.logger.error(TAG, "[httpFileSize/httpContentLength][" + httpFileSize + "/" + httpContentLength + "]");

        DownloadRecordDb downloadRecordDb = new DownloadRecordDb(getTask().getContext());
        if (downloadRecordDb != null) {
            JSONObject record = downloadRecordDb.queryRecord(result.getTaskId());
            if (record != null) {
                recordOfFileSize = record.optLong("filesize", 0);
                recordOfWrite = record.optLong("write", 0);
                LogUtils.logger.error(TAG, "[recordOfFileSize/recordOfWrite][" + recordOfFileSize + "/" + recordOfWrite + "]");

                String strError = null;
                // The checks run in order and only the first hit is reported. A record is kept
                // only if its written bytes fit within its size and its size matches the server's
                // total. For example, record filesize 1000 with write 400 and a Content-Range
                // total of 1000 passes and resumes at byte 400.
                if (recordOfWrite > recordOfFileSize) {
                    strError = "recordOfWrite is Large than recordOfFileSize";
                } else if (recordOfFileSize != httpFileSize) {
                    strError = "recordOfWrite is not equal httpFileSize";
                } else if (recordOfFileSize < 0) {
                    strError = "recordOfFileSize is invalid";
                } else if (httpFileSize < 0) {
                    strError = "httpFileSize is invalid";
                }

                if (!TextUtils.isEmpty(strError)) {
                    // Deleting the record means the next attempt seeds a fresh record and starts
                    // from byte 0.
                    downloadRecordDb.deleteRecord(result.getTaskId());
                    downloadRecordDb.release();
                    close(response);
                    onFailure2(getTask(), response.code(), new Exception("FileCallBackException[" + strError + "][httpFileSize/httpContentLength/recordOfFileSize/recordOfWrite][" + httpFileSize + "/" + httpContentLength + "/" + recordOfFileSize + "/" + recordOfWrite + "]"));
                    return;
                }
            } else {
                // On a first attempt the record is seeded with the server's total and zero bytes
                // written.
                recordOfFileSize = httpFileSize;
                downloadRecordDb.saveRecord(result.getTaskId(), recordOfFileSize, recordOfWrite);
            }
        }

        boolean isSucceed = true;
        byte[] buffer = new byte[getBufferSize()];
        int len;
        RandomAccessFile randomAccessFile = null;
        long progress = 0;
        try {
            if (!FileUtils.exists2(getFileSavePath()))
                FileUtils.createFile(getFileSavePath());
            randomAccessFile = new RandomAccessFile(new File(getFileSavePath()), "rw");
            // Mode rw does not truncate, so bytes before the offset are kept and new bytes
            // overwrite from there on.
            randomAccessFile.seek(recordOfWrite);
            LogUtils.logger.error(TAG, "RandomAccessFile Seek to :" + recordOfWrite);
            onStart(httpFileSize, httpContentLength);
            // Okio's read returns -1 at end of stream, which ends the loop.
            while ((len = response.body().source().read(buffer)) > 0) {
                randomAccessFile.write(buffer, 0, len);
                progress += len;
                if (downloadRecordDb != null)
                    downloadRecordDb.updateRecord(result.getTaskId(), httpFileSize, progress + recordOfWrite);
                onProgress(httpFileSize, httpContentLength, progress);
            }
        } catch (FileNotFoundException e) {
            isSucceed = false;
            onFailure2(getTask(), response.code(), e);
        } catch (IOException e) {
            isSucceed = false;
            onFailure2(getTask(), response.code(), e);
        } finally {
            close(response);
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    isSucceed = false;
                    onFailure2(getTask(), response.code(), e);
                }
            }

            if (downloadRecordDb != null) {
                JSONObject record = downloadRecordDb.queryRecord(result.getTaskId());
                if (record != null)
                    if (record.optLong("filesize", -1) == record.optLong("write", -2)) {
                        LogUtils.logger.error(TAG, "File Download Finish : " + result.getTaskId());
                        downloadRecordDb.deleteRecord(result.getTaskId());
                    }
                downloadRecordDb.release();
            }

            if (isSucceed) {
                onComplete(httpFileSize, httpContentLength, progress);
            }
        }
    }


    /**
     * Returns the total file size. Plain requests use Content-Length. When the request had a Range
     * header, it uses the part after the slash in Content-Range, so "bytes 400-999/1000" gives
     * 1000. It returns -1 when the header is absent.
     */
    private long getContentLength(Response response) {
        String contentLengthHeader = "Content-Length";
        long contentLength = -1;
        boolean isRangeRequest = response.request().header("Range") != null;
        if (!isRangeRequest) {
            String contentHeader = response.header(contentLengthHeader);
            if (contentHeader != null) contentLength = Long.valueOf(contentHeader);
        } else {
            String contentRangeHeader = response.header("Content-Range");
            if (contentRangeHeader != null && contentRangeHeader.contains("/")) {
                contentLength = Long.valueOf(contentRangeHeader.substring(contentRangeHeader.indexOf("/") + 1, contentRangeHeader.length()));
            }
        }
        return contentLength;
    }

    private void close(Response response) {
        try {
            if (response != null)
                response.close();
        } catch (Exception e) {

        }
    }


    public abstract void onStart(long httpFileSize, long httpContentLength);

    public abstract void onProgress(long recordOfFileSize, long httpContentLength, long progress);

    public abstract void onFailure2(ApiRequest task, int code, Exception e);

    public abstract void onComplete(long recordOfFileSize, long httpContentLength, long progress);
}
