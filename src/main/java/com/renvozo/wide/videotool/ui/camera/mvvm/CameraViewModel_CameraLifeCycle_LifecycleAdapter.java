/*
 * Forwards Android lifecycle events to the matching methods of a CameraViewModel.CameraLifeCycle
 * object. The lifecycle library calls callMethods once per event. This adapter acts only on START,
 * RESUME, PAUSE, STOP and DESTROY, and it ignores the ON_ANY pass. When a MethodCallsLogger is
 * supplied, a method runs only if the logger approves it. The library uses that approval to keep
 * one method from being called twice for the same event.
 */
package com.renvozo.wide.videotool.ui.camera.mvvm;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class CameraViewModel_CameraLifeCycle_LifecycleAdapter implements GeneratedAdapter {

    /**
     * The observer that receives the calls; it is set once in the constructor.
     */
    final CameraViewModel.CameraLifeCycle cameraLifeCycle;

    CameraViewModel_CameraLifeCycle_LifecycleAdapter(
            CameraViewModel.CameraLifeCycle cameraLifeCycle) {

        this.cameraLifeCycle = cameraLifeCycle;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger callLogger) {
        boolean hasLogger = callLogger != null;
        // No method of the observer is registered for ON_ANY, so that pass does nothing. ON_CREATE
        // also falls through every branch below without a call.
        if (onAny) {
        return;
        }

        if (event == Lifecycle.Event.ON_START) {
        // The name and call type (1) must match what the logger expects for this method, or
        // approval is checked against a different key.
        if (!hasLogger || callLogger.approveCall("onActivityStart", 1)) {
            cameraLifeCycle.onActivityStart();
        }
        return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
        if (!hasLogger || callLogger.approveCall("onActivityResume", 1)) {
            cameraLifeCycle.onActivityResume();
        }
        return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
        if (!hasLogger || callLogger.approveCall("onActivityPause", 1)) {
            cameraLifeCycle.onActivityPause();
        }
        return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
        if (!hasLogger || callLogger.approveCall("onActivityStop", 1)) {
            cameraLifeCycle.onActivityStop();
        }
        return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
        if (!hasLogger || callLogger.approveCall("onActivityDestroy", 1)) {
            cameraLifeCycle.onActivityDestroy();
        }
        return;
        }

    }

}
