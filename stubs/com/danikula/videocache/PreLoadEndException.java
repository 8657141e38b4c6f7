// Stand-in for com.danikula.videocache.PreLoadEndException (AndroidVideoCache library), in the hierarchy the project's throws need.
package com.danikula.videocache;

public class PreLoadEndException extends java.io.IOException {
    public PreLoadEndException(String message) {
        super(message);
    }
}
