/*
 * Callback that receives a wheel view with its old and new values.
 */
package unnamed;

import com.renvozo.library.account.widget.date.wheel.AccountSdkWheelView;

public interface OnWheelChangedListener {
	public void onChanged(final AccountSdkWheelView wheel, final int oldValue,
			final int newValue);
}
