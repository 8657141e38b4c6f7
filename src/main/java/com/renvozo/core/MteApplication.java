/*
 * Keeps one process-wide instance that supplies an application Context to the native libraries.
 * The context comes from init or, if unset, from a reflective call to a static getApplication
 * method on class akz. The lock guarding it is created together with the singleton, so the
 * instance must exist before init or getContext locks on it.
 */
package com.renvozo.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.renvozo.core.types.NDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.LibraryLoader;

@Keep public class MteApplication {
  private Context context = null;

  private static MteApplication application = null;
  private static boolean needPrintfError = true;
  private static Object mSyncLock;

  static {
    // Class initialization already creates the singleton and tries to resolve a context, so the
    // library can be loaded through LibraryLoader; without a context it falls back to
    // System.loadLibrary.
    if (getInstance().getContext() != null) {
      LibraryLoader.loadLibrary(getInstance().getContext(), "mttypes");
    } else {
      System.loadLibrary("mttypes");
    }
  }

  private static synchronized MteApplication newInstance() {
    if (application == null) {
      application = new MteApplication();
      mSyncLock = new Object();
    }
    return application;
  }

  public static MteApplication getInstance() {
    try {
      if (application == null) {
        MteApplication.newInstance();
      }
    } catch (Throwable e) {
      e.printStackTrace();
      // Any failure while creating the instance yields null instead of propagating.
      return null;
    }

    return application;
  }

  public Context getContext() {
    if (context == null) {
      try {
        Class<?> mClass = Class.forName("akz");
        if (mClass != null) {
          {
            Method m = mClass.getMethod("getApplication");
            if (m != null) {
              try {
                Application m1 = (Application) m.invoke(null);
                if (m1 != null) {
                  synchronized (mSyncLock) {
                    context = m1.getBaseContext();
                  }
                }
              } catch (InvocationTargetException | IllegalAccessException ignored) {

              }
            }
          }
        }
      } catch (ClassNotFoundException | NoSuchMethodException ignored) {

      }
      if (context == null && needPrintfError) {
        NDebug.e("ERROR: please setContext for MteApplication.");
      }
    }
    return context;
  }

  public void init(Context context) {
    synchronized (mSyncLock) {
      application.context = context;
    }
  }
}
