/*
 * Starts a background upload of old data through OldDataRequest, at most once per instance, only
 * when the SDK context has debug enabled and OldDataRequest does not report the upload as done.
 * The uploader field marks a running upload: the thread's constructor sets it and run clears it
 * once uploadOldData returns, so a call while an upload runs starts nothing.
 */
package unnamed;

import com.renvozo.library.analytics.sdk.content.Switcher;

public class AnalyticsMigrationHelper implements Startable {

    private boolean started = false;
    private OldDataUploader uploader;

    @Override
    public void onStart() {
        if (started) {
            return;
        }
        // The flag is set before the debug check, so a later onStart does nothing even when debug
        // was off the first time.
        started = true;

        SdkContext context = SdkContext.getInstance();
        if (!context.isDebugEnabled()) {
            return;
        }

        startUploadIfNeeded(context);
    }

    private void startUploadIfNeeded(SdkContext context) {
        if (uploader != null) {
            return;
        }

        if (OldDataRequest.isUploadDone(context)) {
            Logger2.info("AnalyticsMigrationHelper", "Don't need to upload old data.");
            return;
        }

        new OldDataUploader().start();
    }

    private void uploadOldData() {
        SdkContext context = SdkContext.getInstance();
        GidApi.GidResult info = context.getEventCallback().getGidInfo(context, false);

        OldDataRequest request = new OldDataRequest(context.getContext(), context.getAppKey(),
                context.getAppPassword(), context.getRsaKey(), context.getEtVersion(),
                context.isSwitchOn(Switcher.NETWORK), context.hasExternalRoot(),
                HttpClientFactory.create(context.getUploadUrl()), info.getGid(), info.getStatus());
        request.execute();
    }

    @Override
    public void onStop() {
    }

    class OldDataUploader extends Thread {

        private OldDataUploader() {
            setName("Teemo-OldDataUploader");
            uploader = this;
        }

        @Override
        public void run() {
            uploadOldData();
            uploader = null;
        }

    }

}
