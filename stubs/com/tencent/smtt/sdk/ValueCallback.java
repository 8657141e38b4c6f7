/* Stand-in for X5's sdk.ValueCallback (not served). */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
