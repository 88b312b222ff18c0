// Stand-in for kongqw wechathelper (older release): the outcome of one payment.
package com.kongqw.wechathelper.listener;

public interface OnWeChatPaymentListener {

    void onWeChatPaymentStart();

    void onWeChatPaymentSuccess();

    void onWeChatPaymentCancel();

    void onWeChatPaymentAuthDenied();

    void onWeChatPaymentError(Integer errorCode, String errorMessage);
}
