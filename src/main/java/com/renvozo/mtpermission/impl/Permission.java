package com.renvozo.mtpermission.impl;

import android.content.Context;

import com.renvozo.mtpermission.listener.PreRequesListener;

/**
 * A permission request being built: permissions, request code, optional pre-request hook.
 */
public interface Permission {
    /**
     * Each setter returns the builder for chaining; nothing is asked until request is called.
     */
    Permission permissions(String... permissions);

    Permission requestCode(int requestCode);

    Permission preRequest(PreRequesListener listener);

    void request(Context activity);

    void request(Context activity, boolean checkAppOps);
}
