/*
 * Request body of the prepay call; it has setters only, because Gson serializes its private fields
 * by name.
 */
package com.garvanex.rest.entity;

public class NowPay {
    private String clientType;
    private String orderNumber;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
