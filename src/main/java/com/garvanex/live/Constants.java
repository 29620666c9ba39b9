/*
 * Holds shared static values: the running MainActivity, the site, privacy and agreement addresses
 * with a debug flag, and the intent extra keys.
 */
package com.garvanex.live;

/**
 * 功能：常量
 */
public class Constants {

    public static MainActivity activity;

    public static String xxkt_url_ = "https://www.learning.example/";
    public static String xxkt_url_release = "https://www.learning.example/";
    public static String xxkt_url_debug = "https://cs.school.example";
    public static boolean isDebug;
    public static String xxkt_url_yszc = "https://www.school.example/liveAppIos/#/pages/global/privacy";
    public static String xxkt_url_fwxy = "https://www.school.example/liveAppIos/#/pages/global/agreement";
    /**
     * These are the keys under which both web screens read their address and title.
     */
    public static final String TITLE = "TITLE";
    public static final String WEB_URL = "WEB_URL";



}
