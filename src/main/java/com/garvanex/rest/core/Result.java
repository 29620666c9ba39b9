package com.garvanex.rest.core;

/**
 * The backend's answer: code 200 is success, msg says why not, data is the payload.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
