/*
 * Rewrites outgoing OkHttp requests so an interrupted download resumes from the bytes already on
 * disk. Callers register a request and its local file path with addTask before it runs. intercept
 * finds the task by URL, and for a request with an RFBP header and no Range header it asks
 * tryModifyRequestRangeHeader for a Range value built from the saved download record and the
 * file's length. A found task is removed whatever the outcome, so one registration serves one
 * request.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BreakpointResumeInterceptor implements Interceptor
{
    private static final String LOG_TAG = "aai";
    /**
     * Pending tasks mapped to their partial file paths. All access is synchronized on this
     * instance because OkHttp may run intercept on several threads at once. Insertion order makes
     * findTask pick the earliest task when two share a URL.
     */
    private LinkedHashMap<ApiRequest, String> taskMap = new LinkedHashMap<ApiRequest, String>();

    public BreakpointResumeInterceptor()
    {
    }

    public synchronized void addTask(ApiRequest request, String path)
    {
        taskMap.put(request, path);
    }

    private synchronized void removeTask(ApiRequest request)
    {
        taskMap.remove(request);
    }

    /**
     * Compares the full URL text exactly with each task's getUrl and returns null when none match.
     */
    private synchronized  ApiRequest findTask(Request request)
    {
        for (Map.Entry<ApiRequest, String> entry : taskMap.entrySet())
        {
            ApiRequest api = (ApiRequest)entry.getKey();
            if (request.url().toString().equals(api.getUrl()))
            {
                return api;
            }
        }

        return null;
    }

    private synchronized String getTaskValue(ApiRequest request)
    {
        return taskMap.get(request);
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        ApiRequest task = null;
        Request request = chain.request();
        // An unregistered request passes through, and the map is left as it is.
        task = findTask(request);
        if (task == null)
        {
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "Chain no task in map: " + request.url());
            return chain.proceed(request);
        }

        String header = request.header("RFBP");
        // no RFBP header: not a breakpoint-resume request, pass it on unchanged.
        if (TextUtils.isEmpty(header))
        {
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "Chain arrive a NO-RFBP request : " + request.url());
            removeTask(task);
            return chain.proceed(request);
        }

        String range = request.header("Range");
        // a Range header is already set: pass the request on without checking the record table.
        // without a Range header the record table decides whether the download resumes.
        if (!TextUtils.isEmpty(range))
        {
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "Chain arrive a RFBP request but Range has value :" + request.url() + "  Range:" + request.header("Range"));
            removeTask(task);
            return chain.proceed(request);
        }

        String path = getTaskValue(task);
        range = tryModifyRequestRangeHeader(task, path);
        if (TextUtils.isEmpty(range))
        {
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "Chain arrive a RFBP request but Range modify nothing :" + request.url());
            removeTask(task);
            return chain.proceed(request);
        }

        // RFBP is stripped only on this path; the fallback branches above send the request with it
        // still attached.
        Request.Builder builder = request.newBuilder();
        builder.removeHeader("RFBP");
        builder.addHeader("Range", range);
        // Once the task is removed, a repeat of the URL passes through unchanged unless addTask is
        // called again.
        removeTask(task);
        LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "Chain a RFBP request success : " + request.url());
        return chain.proceed(builder.build());
    }

    /**
     * Returns bytes=N- or an empty string. Example: a record with filesize 1000 and write 400 plus
     * a 400-byte file gives bytes=400-. A 399-byte file, an absent file (length -1) or write equal
     * to filesize instead deletes the record and the file and returns empty.
     */
    private String tryModifyRequestRangeHeader(ApiRequest request, String path)
    {
        String requestRange = "";
        if (request == null || TextUtils.isEmpty(request.getUrl()))
        {
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
            return requestRange;
        }

        if (TextUtils.isEmpty(path))
        {
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
            return requestRange;
        }

        long writeSize = 0;
        long fileSize = 0;
        DownloadRecordDb recordDb = new DownloadRecordDb(request.getContext());
        if (recordDb == null)
        {
            FileUtils.deleteFile(path);
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
            return requestRange;
        }

        // Without both keys the valid length of the partial file is unknown, so the file is
        // discarded and the download restarts.
        JSONObject info = recordDb.queryRecord(request.getUrl());
        if (info == null || !info.has("filesize") || !info.has("write"))
        {
            FileUtils.deleteFile(path);
            LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "tryModifyRequestRangeHeader no record request is not breakpoint resume");
            return requestRange;
        }

        fileSize = info.optLong("filesize", 0);
        writeSize = info.optLong("write", 0);
        LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "tryModifyRequestRangeHeader query in record [FileSize/Write][" + fileSize + "/" + writeSize + "]");
        // there have record for current url
        if (fileSize > writeSize && fileSize > 0)
        {
            long fileLen = FileUtils.getFileLength(path);
            if (fileLen == writeSize)
            {
                requestRange = "bytes=" + String.valueOf(writeSize) + "-";
                LogUtils.logger.error(LOG_TAG, LogUtils.getThreadTag() + "tryModifyRequestRangeHeader url : " + request.getUrl() + " the header is : " + requestRange);
                return requestRange;
            }
        }

        // Both the record and the file go, so the next download writes from byte zero with no
        // stale record.
        recordDb.deleteRecord(request.getUrl());
        FileUtils.deleteFile(path);
        LogUtils.logger.warn(LOG_TAG, LogUtils.getThreadTag() + "tryModifyRequestRangeHeader find the record error or file error, delete it : " + request.getUrl());
        return requestRange;
    }

}
