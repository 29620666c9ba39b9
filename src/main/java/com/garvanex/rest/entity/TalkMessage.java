/*
 * One chat message's text, filled by Gson and read through its only getter.
 */
package com.garvanex.rest.entity;

public class TalkMessage {
    private String message;

    public String getMessage() {
        return message;
    }
}
