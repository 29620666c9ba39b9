/*
 * Plain stand-in for the LiteAV demo player kit (com.tencent.liteav.demo.*, not served by a
 * registry; a video renderer is not rebuilt here): it keeps what it is told and plays nothing.
 */
package com.tencent.liteav.demo.player.server;

public class VideoDataMgr {

    private static final VideoDataMgr instance = new VideoDataMgr();
    private GetVideoInfoListListener listener;

    public interface GetVideoInfoListListener {
    }

    public static VideoDataMgr getInstance() {
        return instance;
    }

    public void setGetVideoInfoListListener(GetVideoInfoListListener listener) {
        this.listener = listener;
    }
}
