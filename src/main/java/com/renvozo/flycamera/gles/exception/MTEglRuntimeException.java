/*
 * Unchecked exception for EGL failures whose four constructors pass message and cause straight
 * through to RuntimeException.
 */
package com.renvozo.flycamera.gles.exception;

public class MTEglRuntimeException extends RuntimeException {

	public MTEglRuntimeException() {
		super();
	}

	public MTEglRuntimeException(String message) {
		super(message);
	}

	public MTEglRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public MTEglRuntimeException(Throwable cause) {
		super(cause);
	}
}
