/*
 * Integer message codes for playback events. The first group counts up from BASECOUNT (100),
 * giving 101 for opening through 107 for stopping recording, and the toast message uses the
 * separate value 200.
 */
package com.mm.android.direct.intelbrasPad.playback;

public class PlaybackMsg {
    /**
     * 基础
     */
    public static final int BASECOUNT = 100;
    /**
     * 用于打开
     */
    public static final int MSG_PLAYBACK_START_OPEN = BASECOUNT + 1;
    /**
     * 播放成功
     */
    public static final int MSG_PLAYBACK_PLAY_SUCCUSS = BASECOUNT + 2;
    /**
     * 播放失败
     */
    public static final int MSG_PLAYBACK_PLAY_FAIL = BASECOUNT + 3;
    /**
     * 播放完成
     */
    public static final int MSG_PLAYBACK_PLAY_FINISH = BASECOUNT + 4;
    /**
     * 关闭窗口
     */
    public static final int MSG_PLAYBACK_WINDOW_CLOSE = BASECOUNT + 5;
    /**
     * 开始录像
     */
    public static final int MSG_PLAYBACK_START_RECORD = BASECOUNT + 6;
    /**
     * 停止录像
     */
    public static final int MSG_PLAYBACK_STOP_RECORD = BASECOUNT + 7;
    /**
     * toast 提示
     */
    public static final int MSG_PLAYBACK_TOAST = 200;
    
}
