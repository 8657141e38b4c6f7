package com.renvozo.mtpermission.listener;

/**
 * Asked before the system request; returning false cancels it.
 */
public interface PreRequesListener {
    /**
     * Runs before the system request, with the code set on Permission.
     */
    boolean onPreRequest(int requestCode);
}
