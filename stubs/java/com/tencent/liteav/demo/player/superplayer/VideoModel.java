/*
 * Plain stand-in for the LiteAV demo player kit (com.tencent.liteav.demo.*, not served by a
 * registry; a video renderer is not rebuilt here): it keeps what it is told and plays nothing.
 */
package com.tencent.liteav.demo.player.superplayer;

import java.util.ArrayList;

public class VideoModel {
    public int appid;
    public String title;
    public String videoURL;
    public String fileid;
    public String placeholderImage;
    public int duration;
    public ArrayList<VideoPlayerURL> multiVideoURLs;

    public static class VideoPlayerURL {
        public String title;
        public String url;

        public VideoPlayerURL(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
}
