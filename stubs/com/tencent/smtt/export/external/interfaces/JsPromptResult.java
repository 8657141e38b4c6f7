/* Stand-in for X5's JsPromptResult (not served): answers a JS prompt(); backed by android.webkit.JsPromptResult. */
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult {
    void cancel();
}
