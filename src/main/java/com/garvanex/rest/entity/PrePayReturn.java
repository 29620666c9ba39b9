/*
 * Read-only payload of the prepay call: Gson fills the private fields and the getters return them
 * unchanged. timestamp is kept as a String.
 */
package com.garvanex.rest.entity;

/**
 * WeChat Pay's prepay fields, as PayReq takes them.
 */
public class PrePayReturn {
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
