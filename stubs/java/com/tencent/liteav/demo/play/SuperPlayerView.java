/*
 * Plain stand-in for the LiteAV demo player kit (com.tencent.liteav.demo.*, not served by a
 * registry; a video renderer is not rebuilt here): it keeps what it is told and plays nothing.
 */
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SuperPlayerView extends FrameLayout {

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }

    /** Play modes: 1 window, 2 full screen, 3 float window. Play states: 1 playing, 2 paused. */
    private int playMode = 1;
    private int playState = 2;
    private SuperPlayerModel model;
    private final List<String> dmMessages = new ArrayList<>();
    private OnSuperPlayerViewCallback callback;

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void playWithModel(SuperPlayerModel model) {
        this.model = model;
        playState = 1;
    }

    public SuperPlayerModel getPlayerModel() {
        return model;
    }

    public boolean isOpenDanmu() {
        return true;
    }

    public void sendDMMessage(String message) {
        dmMessages.add(message);
    }

    public List<String> getDMMessages() {
        return dmMessages;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void requestPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayState() {
        return playState;
    }

    public void onResume() {
        if (model != null) playState = 1;
    }

    public void onPause() {
        playState = 2;
    }

    public void resetPlayer() {
        model = null;
        playState = 2;
    }

    public void release() {
        resetPlayer();
        callback = null;
    }
}
