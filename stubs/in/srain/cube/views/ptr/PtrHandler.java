/* Stand-in for android-Ultra-Pull-To-Refresh's PtrHandler (not served). */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    /** Asked when a downward drag starts; true lets the pull begin. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The pull was released past the trigger height; call {@link PtrFrameLayout#refreshComplete()} when done. */
    void onRefreshBegin(PtrFrameLayout frame);
}
