// Stand-in for com.danikula.videocache.HttpForbiddenException (AndroidVideoCache library), in the hierarchy the project's throws need.
package com.danikula.videocache;

public class HttpForbiddenException extends java.io.IOException {
    public HttpForbiddenException() {
        super("403 Forbidden");
    }
}
