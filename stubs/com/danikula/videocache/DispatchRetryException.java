// Stand-in for com.danikula.videocache.DispatchRetryException (AndroidVideoCache library), in the hierarchy the project's throws need.
package com.danikula.videocache;

public class DispatchRetryException extends ProxyCacheException {
    public DispatchRetryException(String message) {
        super(message);
    }

    public DispatchRetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
