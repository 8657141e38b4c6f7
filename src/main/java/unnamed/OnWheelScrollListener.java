package unnamed;

import com.renvozo.library.account.widget.date.wheel.AccountSdkWheelView;

/**
 * Wheel scrolled listener interface.
 *
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    public void onScrollingStarted(AccountSdkWheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    public void onScrollingFinished(AccountSdkWheelView wheel);
}
