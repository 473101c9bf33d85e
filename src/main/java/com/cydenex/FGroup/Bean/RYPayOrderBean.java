/*
 * No setters or constructors: the fields get their values only from parsing by field name, so each
 * name must match the reply's JSON key, and a key the reply lacks leaves its field null.
 */
package com.cydenex.FGroup.Bean;

/**
 * A WeChat Pay order made by one of the *Order requests; its fields fill a PayReq.
 */
public class RYPayOrderBean {

    private String prepayId;
    private PayData paydata;

    public String getPrepayId() {
        return prepayId;
    }

    public PayData getPaydata() {
        return paydata;
    }

    /**
     * Static, so a parser can create it without an RYPayOrderBean instance; the signed values sit
     * one level down from prepayId, so callers read both levels.
     */
    public static class PayData {

        private String appId;
        private String partnerId;
        private String nonceStr;
        private String timeStamp;
        private String paySign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPaySign() {
            return paySign;
        }
    }
}
