/*
 * Base for a sharing or sign-in platform tied to one activity. execute checks the request's login
 * requirement, then hands the request to the subclass's handleRequest. Subclasses report back
 * through the notify methods, which prefer the request's own listener over the one from
 * setListener. The defaults do nothing, report not authorized and support no types, so each
 * subclass overrides what its platform offers.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

/**
 * One share/login platform bound to an activity. execute() hands a request to the platform;
 * results go to the request's own listener, else to the one set with setListener.
 */
public abstract class PlatformBase {
    private Activity activity;
    private PlatformListener listener;

    public PlatformBase(Activity activity) {
        // onAttach can be overridden and runs during construction, so a subclass override runs
        // before the subclass's own fields are initialised.
        onAttach(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public Activity getContext() {
        return activity;
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    protected boolean isContextValid() {
        // False when there is no activity or it is finishing; isActive returns this result.
        return activity != null && !activity.isFinishing();
    }

    public boolean isActive() {
        return isContextValid();
    }

    public PlatformConfig getPlatformConfig() {
        // Passes the concrete subclass, not PlatformBase, to the config lookup.
        return AppSessionCleaner.loadPlatformConfig(activity, getClass());
    }

    public void setListener(PlatformListener listener) {
        this.listener = listener;
    }

    public void execute(@NonNull PlatformRequest request) {
        // With the default isAuthorized, any request marked needsLogin fails here with code -1003
        // and never reaches handleRequest unless the subclass overrides isAuthorized.
        if (request.needsLogin && !isAuthorized()) {
            notifyActionResult(request.getAction(), SnsResult.fromCode(activity, -1003), request.listener);
            return;
        }
        handleRequest(request);
    }

    public void login() {
        login((PlatformCallback) null);
    }

    protected void login(PlatformCallback callback) {
    }

    public void logout() {
    }

    public boolean isAuthorized() {
        return false;
    }

    public int[] getSupportedTypes() {
        return new int[0];
    }

    protected abstract void handleRequest(@NonNull PlatformRequest request);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    protected SnsResult mapErrorCode(int code) {
        return SnsResult.fromCode(activity, code);
    }

    protected SnsResult buildResult(int code) {
        return mapErrorCode(code);
    }

    protected void handleCallback(PlatformCallback callback) {
    }

    /** A request's action code, for platforms outside this package. */
    protected static int actionOf(PlatformRequest request) {
        return request.getAction();
    }

    protected void notifyResult(int action, SnsResult result, Object... objects) {
        // A null request listener sends the result to the listener from setListener, if there is
        // one.
        notifyActionResult(action, result, null, objects);
    }

    protected void notifyActionResult(int action, SnsResult result, PlatformListener requestListener, Object... objects) {
        // A result with no listener at all is dropped.
        PlatformListener l = requestListener != null ? requestListener : listener;
        if (l != null) {
            l.onStatus(this, action, result, objects);
        }
    }

    protected void notifyStatus(int action, SnsResult result, PlatformListener requestListener, Object... objects) {
        notifyActionResult(action, result, requestListener, objects);
    }

    protected void notifyCancel(int action) {
        // Cancels go only to the listener from setListener, never to a request's own listener.
        if (listener != null) {
            listener.onCancel(this, action);
        }
    }

    protected void notifyProgress(int action, int progress, PlatformListener requestListener) {
        // Progress goes out as an ordinary result built from -1001 and the progress as text, so a
        // progress of 40 arrives with "40".
        notifyActionResult(action, new SnsResult(-1001, String.valueOf(progress)), requestListener);
    }

    /** A request: its action code (getAction, or typeCode in the share params), text and listener. */
    public static class PlatformRequest {
        public String text;
        public String imageFilePath;
        public PlatformListener listener;
        public PlatformListener callbackExtra;
        public boolean needsLogin = false;

        protected int getAction() {
            // Defaults to typeCode, which is 0 unless a request subclass overrides it.
            return typeCode();
        }

        protected int typeCode() {
            return 0;
        }
    }

    /** Told when a login finishes with a valid session. */
    public interface PlatformCallback {
        void onSuccess();
    }
}
