/*
 * Migrates an older SDK's stored events: execute reads the whole old file into memory, posts it to
 * the upload URL and deletes the file on a "T" reply. isUploadDone reports whether the done flag
 * in the teemo_migration preferences is set. The flag is set only when there is no file to send or
 * after a successful upload, so any other outcome leaves it unset for a later attempt.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Uploads the events an older SDK left in &lt;sdk root&gt;/&lt;app key&gt;.mo, once; then marks
 * the migration done.
 */
final class OldDataRequest {
    private static final String PREFS = "teemo_migration";
    private final Context context;
    private final String appKey;
    private final boolean networkEnabled;
    private final HttpClient client;

    OldDataRequest(Context context, String appKey, String password, String rsaKey, short etVersion,
                   boolean networkEnabled, boolean externalRoot, HttpClient client, String gid, int gidStatus) {
        this.context = context;
        this.appKey = appKey;
        this.networkEnabled = networkEnabled;
        this.client = client;
    }

    static boolean isUploadDone(SdkContext context) {
        return prefs(context.getContext()).getBoolean("done", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void execute() {
        File old = TeemoConfig.Paths.sdkRoot == null ? null : new File(TeemoConfig.Paths.sdkRoot, appKey + ".mo");
        if (old != null && old.exists()) {
            // With networking off nothing is sent and the flag stays unset, so the file is kept
            // for a later run.
            if (!networkEnabled) return;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            FileInputStream in = null;
            try {
                in = new FileInputStream(old);
                IoUtil.copy(in, data);
            } catch (Exception e) {
                Logger2.error("OldDataRequest", e.toString());
                return;
            } finally {
                IoUtil.close(in);
            }
            byte[] reply = client.post(SdkContext.getInstance().getUploadUrl(), data.toByteArray()).getBody();
            // Any reply but exactly "T", including a missing body, leaves both the file and the
            // flag in place.
            if (reply == null || !"T".equals(new String(reply))) return;
            old.delete();
        }
        prefs(context).edit().putBoolean("done", true).apply();
    }
}
