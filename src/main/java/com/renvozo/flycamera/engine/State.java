/*
 * Three ordered states where isAtLeast compares by declaration order, so GL_CREATED counts as at
 * least THREAD_RUNNING and THREAD_QUITED is at least only itself.
 */
package com.renvozo.flycamera.engine;

import android.support.annotation.NonNull;

public enum State {
    THREAD_QUITED("THREAD_QUITED"),
    THREAD_RUNNING("THREAD_RUNNING"),
    GL_CREATED("GL_CREATED");
    private String mName;

    private State(String name) {
        this.mName = name;
    }

    public boolean isAtLeast(@NonNull State minState) {
        return this.compareTo(minState) >= 0;
    }

    public String getName() {
        return this.mName;
    }
}
