// Stands in for QQ's open SDK (com.tencent.tauth), which is not served: the result listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
