// Stand-in for kongqw wechathelper (older release): the signed order a payment is made for.
package com.kongqw.wechathelper.listener;

public interface IPaymentParams {

    String onAppId();

    String onPartnerId();

    String onPrepayId();

    String onPackageValue();

    String onNonceStr();

    String onTimeStamp();

    String onSign();
}
