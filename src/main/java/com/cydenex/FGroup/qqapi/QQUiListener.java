/*
 * Implements the Tencent IUiListener with empty methods, so completion, error and cancel results
 * are all ignored.
 */
package com.cydenex.FGroup.qqapi;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQUiListener implements IUiListener {

    @Override
    public void onComplete(Object o) {
    }

    @Override
    public void onError(UiError uiError) {
    }

    @Override
    public void onCancel() {
    }
}
