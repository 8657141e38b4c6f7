/*
 * Routes lifecycle events from a LifecycleOwner to the five activity callbacks of the
 * AsideViewModel.AsideLifecycleObserver passed in at construction. callMethods tests the event
 * against ON_START, ON_RESUME, ON_PAUSE, ON_STOP and ON_DESTROY in turn and calls at most one
 * callback per event. Any other event, such as ON_CREATE or ON_ANY, falls through with no call.
 */
package com.renvozo.wide.community.ui.aside.viewmodel;

import android.arch.lifecycle.Lifecycle;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Dispatches lifecycle events to the matching callbacks of {@link AsideViewModel.AsideLifecycleObserver}.
 */
public class AsideViewModel_AsideLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
  final AsideViewModel.AsideLifecycleObserver observer;

  AsideViewModel_AsideLifecycleObserver_LifecycleAdapter(AsideViewModel.AsideLifecycleObserver observer) {
    this.observer = observer;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasCachedMethods,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // When hasCachedMethods is true, nothing is dispatched on this pass, so no callback fires.
    if (hasCachedMethods) return;
    if (event == Lifecycle.Event.ON_START) {
      // With no logger, every matching event calls the observer. With a logger, approveCall
      // decides whether the call goes ahead, and a false result skips the observer for that event.
      if (!hasLogger || logger.approveCall("onActivityStart", 1)) {
        observer.onActivityStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onActivityResume", 1)) {
        observer.onActivityResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onActivityPause", 1)) {
        observer.onActivityPause();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onActivityStop", 1)) {
        observer.onActivityStop();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onActivityDestroy", 1)) {
        observer.onActivityDestroy();
      }
      return;
    }
  }
}
