package com.renvozo.library.media.model.mv;

import android.os.Parcel;

/**
 * Base of one entry of an MV's metadata (a clip). It has no fields of its own to write, so a
 * subclass's Parcel constructor and writeToParcel only chain to it.
 */
public abstract class AbsMVMetadata {
    protected AbsMVMetadata() {
    }

    /**
     * Subclasses chain here first; any field added here must be read in writeToParcel's order.
     */
    protected AbsMVMetadata(Parcel in) {
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
