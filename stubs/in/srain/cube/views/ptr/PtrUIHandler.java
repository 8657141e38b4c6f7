/* Stand-in for android-Ultra-Pull-To-Refresh's PtrUIHandler (not served). */
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {

    /** The header is back at the top and the frame is idle. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull has just left the top. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
