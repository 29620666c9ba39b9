/*
 * Update info from the version call: a long version number, the update link and the message. Gson
 * fills the fields and the getters only read them.
 */
package com.garvanex.rest.entity;

public class Version {
    private long versionCode;
    private String updateURL;
    private String updateMessage;

    public long getVersionCode() {
        return versionCode;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }
}
