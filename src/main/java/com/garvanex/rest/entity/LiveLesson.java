/*
 * Carries one lesson from the lesson and last-lesson calls. Gson fills the private fields by name,
 * and callers only read them through getters.
 */
package com.garvanex.rest.entity;

public class LiveLesson {
    /**
     * Boxed, so it is null when the backend omits id, whereas the primitive fields default to 0.
     */
    private Long id;
    private int type; //课程类型: 0 直播, 3 连播
    private int liveStatus; //0 未开始, 1 直播中, 2 已结束, 3 回放, 4 老师未到
    private String name;
    private String description;
    private String image; //封面
    private long startTime; //开始时间 (epoch millis)
    private int countdown; //距开始秒数
    private int duration;

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getCountdown() {
        return countdown;
    }

    public int getDuration() {
        return duration;
    }
}
