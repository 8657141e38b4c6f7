/*
 * Derives one process-wide lifecycle from all activities by counting started and resumed
 * activities, and emits ON_START, ON_RESUME, ON_PAUSE and ON_STOP only when a count moves to or
 * from zero. Start and resume arrive through a ReportFragment listener attached in
 * onActivityCreated; pause and stop arrive through application activity callbacks. Pause, and the
 * stop that follows it, are delayed, so a switch where another activity resumes within the timeout
 * emits nothing. init must run before any activity starts, since it creates the Handler and emits
 * ON_CREATE.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

public class ProcessLifecycleOwner implements LifecycleOwner
{
    /**
     * Delay in milliseconds before a pause is dispatched, as passed to postDelayed.
     */
    private static final int TIMEOUT_MS = 700;
    // ground truth counters
    private int startedCount = 0;
    private int resumedCount = 0;
    private Handler handler;
    /**
     * True while the process is not resumed, so the next first resume emits ON_RESUME and
     * dispatchStop may emit ON_STOP.
     */
    private boolean pendingResume = true;
    /**
     * True while the process is stopped, so the next first start emits ON_START.
     */
    private boolean pendingStop = true;
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    /**
     * Pause runs first so pendingResume is set before dispatchStop checks it; both re-check the
     * counts when they run.
     */
    private Runnable delayedPause = new Runnable()
    {
        @Override
        public void run()
        {
            dispatchPause();
            dispatchStop();
        }
    };
    private ReportFragment.ActivityInitializationListener activityListener =
            new ReportFragment.ActivityInitializationListener()
            {
                @Override
                public void onCreate()
                {
                }

                @Override
                public void onStart()
                {
                    activityStarted();
                }

                @Override
                public void onResume()
                {
                    activityResumed();
                }
            };

    private ProcessLifecycleOwner()
    {
    }

    public static void init(Context context)
    {
        // INSTANCE is created during class initialization, so it exists here even though it is
        // declared last.
        INSTANCE.attach(context);
    }

    void activityStarted()
    {
        startedCount++;
        // Only the move from 0 to 1 started activities emits ON_START; e.g. a second activity
        // starting only raises the count.
        if (startedCount == 1 && pendingStop)
        {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            pendingStop = false;
        }
    }

    void activityResumed()
    {
        resumedCount++;
        if (resumedCount == 1)
        {
            if (pendingResume)
            {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                pendingResume = false;
            }
            else
            {
                // Still resumed because the delayed pause has not run yet, so cancelling it keeps
                // the process resumed with no events.
                handler.removeCallbacks(delayedPause);
            }
        }
    }

    void activityPaused()
    {
        resumedCount--;
        if (resumedCount == 0)
        {
            // pause is delayed so quick activity switches do not emit ON_PAUSE
            handler.postDelayed(delayedPause, TIMEOUT_MS);
        }
    }

    void activityStopped()
    {
        startedCount--;
        // ON_STOP is emitted here only if the delayed pause has already run; otherwise
        // delayedPause emits it right after the pause.
        dispatchStop();
    }

    private void dispatchPause()
    {
        // A resume during the delay keeps the count above zero and skips the event.
        if (resumedCount == 0)
        {
            pendingResume = true;
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    private void dispatchStop()
    {
        if (startedCount == 0 && pendingResume)
        {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            pendingStop = true;
        }
    }

    void attach(Context context)
    {
        // The Handler binds to the calling thread's Looper, so attach must run on a thread that
        // has one, and the delayed pause runs there.
        handler = new Handler();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new LifecycleCallbacksAdapter()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedState)
            {
                // Start and resume are counted only for activities created after registration,
                // through their ReportFragment.
                ReportFragment.get(activity).setProcessListener(activityListener);
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                activityPaused();
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                activityStopped();
            }
        });
    }

    @Override
    public
    @NonNull
    Lifecycle getLifecycle()
    {
        return registry;
    }

    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
}
