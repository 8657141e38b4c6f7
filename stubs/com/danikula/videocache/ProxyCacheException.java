// Stand-in for com.danikula.videocache.ProxyCacheException (AndroidVideoCache library), in the hierarchy the project's throws need.
package com.danikula.videocache;

/**
 * An IOException here; the library's extends Exception.
 */
public class ProxyCacheException extends java.io.IOException {
    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
