package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Makes the activity callbacks that track sessions: the first started activity begins a session
 * (an event of type -101 whose event id is the session id) and tells the app events onStart; the
 * last stopped one ends it (type -102, its duration) and tells them onStop. Coming back within the
 * session time continues the session: its end mark is removed. Each resumed activity starts a page
 * and each paused one ends it.
 */
final class LifecycleFactory {

    static Application.ActivityLifecycleCallbacks create(SdkContext sdk) {
        SessionCallbacks callbacks = new SessionCallbacks(sdk);
        // onForeground and onBackground iterate appEvents, so the subscription is made before the
        // callbacks are handed out.
        sdk.getConfigBundle().subscribeAppEvents(callbacks);
        return callbacks;
    }

    static final class SessionCallbacks implements Application.ActivityLifecycleCallbacks, Subscriber<Startable> {
        private final SdkContext sdk;
        private Channel<Startable> appEvents;
        private int started;
        private String sessionId;
        private long sessionStart;
        private long lastStop;
        private long endMarkId = -1;
        private final Map<Integer, Long> pageStarts = new HashMap<>();

        SessionCallbacks(SdkContext sdk) {
            this.sdk = sdk;
        }

        @Override
        public void setChannel(Channel<Startable> channel) {
            this.appEvents = channel;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the 0 to 1 transition posts. The time is taken before posting, so a queueing
            // delay does not shift it.
            if (started++ == 0) {
                final long now = System.currentTimeMillis();
                TaskScheduler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        onForeground(now);
                    }
                });
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going negative on a stop without a matching start.
            // Only the 1 to 0 transition posts.
            if (started > 0 && --started == 0) {
                final long now = System.currentTimeMillis();
                TaskScheduler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        onBackground(now);
                    }
                });
            }
        }

        private void onForeground(long now) {
            // The default session time is 30000 ms. A stop at 100000 followed by a start at 120000
            // is within it, so the stored -102 row is deleted and the session id is kept. The
            // first start has no sessionId and always begins a new session.
            if (sessionId != null && now - lastStop <= sdk.getSessionConfig().getSessionTime(30000)) {
                EventStore.delete(sdk.getContext(), "_id=?", new String[]{String.valueOf(endMarkId)});
            } else {
                sessionId = UUID.randomUUID().toString();
                sessionStart = now;
                mark(-101, now, 0);
            }
            // App events hear onStart both when a session continues and when it is new.
            for (Startable s : appEvents.all()) s.onStart();
        }

        private void onBackground(long now) {
            lastStop = now;
            // The row id is kept so that a quick return can delete this end mark. The duration
            // runs from the session's start, e.g. start 1000 and stop 61000 give 60000.
            endMarkId = mark(-102, now, now - sessionStart);
            for (Startable s : appEvents.all()) s.onStop();
        }

        private long mark(int type, long time, long duration) {
            return EventStore.insert(sdk.getContext(), new EventInfo.Builder().setEventId(sessionId)
                    .setEventType(type).setTime(time).setDuration(duration).build());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            page(activity, true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            page(activity, false);
        }

        /**
         * Records a page's start or end (type 3, source 1, the page's name as page_id; the end
         * lasts from its start). A page that the SDK's flags give no name is not recorded.
         */
        private void page(Activity activity, boolean start) {
            PageInfo page = sdk.getActivityCallbacks().getPageInfo(activity);
            if (page.name == null || sdk.getEventTrack() == null) {
                return;
            }
            long now = System.currentTimeMillis();
            // Pages are keyed by hashCode. For an end, remove returns the recorded start. An end
            // with no recorded start is reported with duration 0.
            Long began = start ? pageStarts.put(page.hashCode, now) : pageStarts.remove(page.hashCode);
            sdk.getEventTrack().track(new EventParams(3, 1, start ? "page_start" : "page_end",
                    start || began == null ? 0 : now - began, new EventParams.Param("page_id", page.name)));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
