// Stand-in for kongqw qqhelper (older release): the outcome of one share.
package com.kongqw.qqhelper.share.listener;

public interface OnQQShareListener {

    void onQQShareStart();

    void onQQShareComplete(Object response);

    void onQQShareCancel();

    void onQQShareError(Integer errorCode, String errorMessage, String errorDetail);
}
