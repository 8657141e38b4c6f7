/*
 * Base Fragment with a click-debounce check shared by all instances and toast helpers that resolve
 * string resources through AppContext, show toasts on the main thread, and drop them silently when
 * the fragment has no activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    private static long lastClickTime;

    /**
     * The timestamp updates on every call, even when rejected. With interval 500, taps 300 ms
     * apart all return true after the first.
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        boolean flag = (System.currentTimeMillis() - lastClickTime) < interval;
        lastClickTime = System.currentTimeMillis();
        return flag;
    }

    public void showToast(int stringRes) {
        showToastRes(stringRes, Toast.LENGTH_SHORT);
    }

    public void showToastRes(int stringRes,int duration) {
        final String msg = AppContext.get().getString(stringRes);
        showToastMessage(msg,duration);
    }

    public void showToastMessage(final String msg,final int duration) {
        final Activity activity = getActivity();
        if (activity != null) {
            // Toasts must be created on a looper thread, so calls from other threads are posted to
            // the activity's UI thread.
            boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
            Context context;
            if(isMainThread){
                context = getActivity().getApplicationContext();
                Toast.makeText(context, msg, duration).show();
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplication(), msg, duration).show();
                    }
                });
            }
        }
    }

}
