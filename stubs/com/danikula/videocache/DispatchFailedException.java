// Stand-in for com.danikula.videocache.DispatchFailedException (AndroidVideoCache library), in the hierarchy the project's throws need.
package com.danikula.videocache;

public class DispatchFailedException extends ProxyCacheException {
    public DispatchFailedException(String message) {
        super(message);
    }
}
