/*
 * Adds an EGL error code to the message-and-cause constructors of MTEglRuntimeException; every
 * constructor stores the given code, and getEglErrorCode returns it. The two constants hold the
 * standard EGL codes for a bad config and a bad match, for comparison with that code.
 */
package com.renvozo.flycamera.gles.exception;

public class MTEglCheckRuntimeException extends MTEglRuntimeException {

	public static final int EGL_BAD_CONFIG = 0x3005;
	public static final int EGL_BAD_MATCH = 0x3009;

	private int mEglErrorCode = 0;

	public int getEglErrorCode() {
		return mEglErrorCode;
	}

	public MTEglCheckRuntimeException(int eglErrorCode) {
		super();
		mEglErrorCode = eglErrorCode;
	}

	public MTEglCheckRuntimeException(int eglErrorCode, String message) {
		super(message);
		mEglErrorCode = eglErrorCode;
	}

	public MTEglCheckRuntimeException(int eglErrorCode, String message, Throwable cause) {
		super(message, cause);
		mEglErrorCode = eglErrorCode;
	}

	public MTEglCheckRuntimeException(int eglErrorCode, Throwable cause) {
		super(cause);
		mEglErrorCode = eglErrorCode;
	}
}
