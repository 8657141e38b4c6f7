/*
 * Holds a native preview pointer that dispose() or finalization releases through CameraJNI only if
 * owned; zeroing the pointer makes repeat calls do nothing.
 */
package com.renvozo.mtmvcore.application.media;

import unnamed.NativeLoader;

public class CameraPreview {
	protected boolean ownsNativeHandle;
	private long nativePointer=0;

	static {
		NativeLoader.load();
	}

	@Override
	protected void finalize() {
		dispose();
	}

	public synchronized void dispose() {
		if (nativePointer != 0) {
			if (ownsNativeHandle) {
				ownsNativeHandle = false;
				CameraJNI.delete_CameraPreview(nativePointer);
			}
			nativePointer = 0;
		}
	}
}
