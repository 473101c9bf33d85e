/*
 * Stand-in for the QQ SDK (com.tencent.tauth), a sign-in service that no registry here serves:
 * receives the outcome of a QQ sign-in.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
