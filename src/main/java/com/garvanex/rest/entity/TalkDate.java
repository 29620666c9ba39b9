/*
 * Carries one string, lastGetDate, kept as given without parsing; it stays null until the setter
 * runs.
 */
package com.garvanex.rest.entity;

public class TalkDate {
    private String lastGetDate;

    public String getLastGetDate() {
        return lastGetDate;
    }

    public void setLastGetDate(String lastGetDate) {
        this.lastGetDate = lastGetDate;
    }
}
