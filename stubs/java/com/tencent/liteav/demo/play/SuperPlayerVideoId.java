/*
 * Plain stand-in for the LiteAV demo player kit (com.tencent.liteav.demo.*, not served by a
 * registry; a video renderer is not rebuilt here): it keeps what it is told and plays nothing.
 */
package com.tencent.liteav.demo.play;

public class SuperPlayerVideoId {
    public String fileId;
    public String pSign;
}
