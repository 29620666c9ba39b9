/*
 * Plain stand-in for the LiteAV demo player kit (com.tencent.liteav.demo.*, not served by a
 * registry; a video renderer is not rebuilt here): it keeps what it is told and plays nothing.
 */
package com.tencent.liteav.demo.play;

import java.util.ArrayList;

public class SuperPlayerModel {
    public int appId;
    public String url;
    public String title;
    public ArrayList<SuperPlayerURL> multiURLs;
    public SuperPlayerVideoId videoId;

    public static class SuperPlayerURL {
        public String url;
        public String title;

        public SuperPlayerURL(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }
}
