/*
 * AsyncTask base that holds its target, usually an Activity or Fragment, only through a weak
 * reference and delivers the result only while that target is still usable. onPreExecute passes
 * the target, possibly null, to onTargetReady. onPostExecute drops the result when the target was
 * null, has been collected, is a finishing Activity or is a detached support Fragment, and
 * otherwise calls onTargetResult.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * 带弱引用的 AsyncTask，与隶属的 Activity、Fragmnet 生命周期强绑定
 *
 * 使用时必须总是从UI线程启动
 *
 * @param <Target>   通常为 Activity 或者 Fragment
 * @param <Params>   执行时需要的参数
 * @param <Progress> 进度类型
 * @param <Result>   结果类型
 * @see AsyncTask
 */

public abstract class WeakTargetTask<Target, Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    private WeakReference<Target> targetRef;

    /**
     * A null target leaves targetRef null, so onTargetReady gets null and no result is ever
     * delivered.
     */
    public WeakTargetTask(Target target) {
        if (target != null) {
            targetRef = new WeakReference<Target>(target);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPreExecute() {
        onTargetReady(targetRef == null ? null : targetRef.get());
    }

    /**
     * 在 onPreExecute 中执行
     */
    protected void onTargetReady(Target target) {
    }

    protected abstract void onTargetResult(@NonNull Target target, Result result);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(Result result) {

        if (targetRef == null) {
            return;
        }
        final Target target = targetRef.get();
        if (target == null) {
            return;
        }

        // 检查结束状态
        if (target instanceof Activity) {
            final Activity activity = (Activity) target;
            if (activity.isFinishing()) {
                return;
            }
        } else if (target instanceof Fragment) {
            final Fragment fragment = (Fragment) target;
            if (fragment.isDetached()) {
                return;
            }
        }

        onTargetResult(target, result);
    }
}
