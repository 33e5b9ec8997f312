package com.mm.pc.playerManager;

import com.mm.pc.camera.Time;
import com.mm.pc.player.Player;
import com.mm.uc.IWindowListener;

/**
 * Stand-in for the player library's event listener: the window callbacks plus the player's.
 * PlayerComponent makes every call on the main thread. onPlayerTime has a default body because
 * some implementers (BasePlayerListener) do not take the play time.
 */
public interface IEventListener extends IWindowListener {
    /** Result of an asynchronous call: 1 = success, else the SDK error code. */
    void onPlayerResult(int index, int result, Player.ResultSource source);

    void onStreamStartRequest(int index);

    void onStreamPlayed(int index);

    void onPlayFinished(int index);

    void onBadFile(int index);

    void onFileTime(int index, Time begin, Time end);

    default void onPlayerTime(int index, Time time) {
    }

    void onFrameLost(int index);

    void onFrameRateChanged(int index, int fps);

    void onResolutionChanged(int index, int width, int height);

    void onReceiveData(int index, int bytes);

    /** A recording ended without stopRecord: 0 = the stream stopped, else a write failure. */
    void onRecordStop(int index, int errorCode);

    void onNetworkDisConnected(int index);
}
