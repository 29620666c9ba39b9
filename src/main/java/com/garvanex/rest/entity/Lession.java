/*
 * Plain mutable holder for one lesson's id, type and replay URL; each field has a getter and
 * setter, and none checks its input.
 */
package com.garvanex.rest.entity;

public class Lession {

	private long lessonId;
	private int type; //课程类型
	private String beegoWatchUrl; //回看url
	
	/**
	 * The replay URL is not set here and stays null until setBeegoWatchUrl is called.
	 */
	public Lession(long lessonId,int type){
		this.lessonId = lessonId;
		this.type = type;
	}
	
	public String getBeegoWatchUrl() {
		return beegoWatchUrl;
	}

	public void setBeegoWatchUrl(String beegoWatchUrl) {
		this.beegoWatchUrl = beegoWatchUrl;
	}
	public long getLessonId() {
		return lessonId;
	}
	public void setLessonId(long lessonId) {
		this.lessonId = lessonId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
