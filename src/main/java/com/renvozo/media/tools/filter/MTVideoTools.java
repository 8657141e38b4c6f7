/*
 * Holds a native pointer and an ownership flag and loads the native library when the class
 * initialises. release, also run from finalize, deletes the native object only when it is owned
 * and then zeroes the pointer.
 */
package com.renvozo.media.tools.filter;

import unnamed.NativeLoader;

public class MTVideoTools {
    protected transient boolean owned;
    private transient long nativePtr;


    static {
        try {
            NativeLoader.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public synchronized void release() {
        if (this.nativePtr != 0) {
            if (this.owned) {
                this.owned = false;
                MediaEditJNI.delete_MTVideoTools(this.nativePtr);
            }
            this.nativePtr = 0;
        }
    }
}
