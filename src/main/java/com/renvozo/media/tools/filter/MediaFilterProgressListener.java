/*
 * Native-backed object with the same ownership rule as the others: release, also run from
 * finalize, deletes the native listener only when it is owned and then zeroes the pointer.
 */
package com.renvozo.media.tools.filter;

public class MediaFilterProgressListener  {
    protected transient boolean owned;
    private transient long nativePtr;

    @Override
    protected void finalize() {
        release();
    }

    public synchronized void release() {
        if (this.nativePtr != 0) {
            if (this.owned) {
                this.owned = false;
                MediaEditJNI.delete_MediaFilterProgressListener(this.nativePtr);
            }
            this.nativePtr = 0;
        }
    }

}
