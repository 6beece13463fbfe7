/*
 * Holder for the seven WeChat pay fields, all strings, with no setters. The worker thread builds
 * it and the handler copies each field into a PayReq.
 */
package com.ixvalia.airunfood;

/**
 * 微信支付的订单信息
 */
public class wxdomain {
    private String appId;
    private String nonceStr;
    private String partnerId;
    private String packageValue;
    private String prepayId;
    private String timeStamp;
    private String sign;

    /**
     * Arguments come in a different order from the sign string (partnerId before packageValue), so
     * callers must pass them by position exactly as declared.
     */
    public wxdomain(String appId, String nonceStr, String partnerId, String packageValue,
                    String prepayId, String timeStamp, String sign) {
        this.appId = appId;
        this.nonceStr = nonceStr;
        this.partnerId = partnerId;
        this.packageValue = packageValue;
        this.prepayId = prepayId;
        this.timeStamp = timeStamp;
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
