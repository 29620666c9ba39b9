/*
 * Carries a TalkMessage list; the getter returns the list last set, or null if none was.
 */
package com.garvanex.rest.entity;

import java.util.List;

public class Talk {
    private List<TalkMessage> talkList;

    public List<TalkMessage> getTalkList() {
        return talkList;
    }

    public void setTalkList(List<TalkMessage> talkList) {
        this.talkList = talkList;
    }
}
