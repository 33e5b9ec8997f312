package com.mm.pc.camera;

import com.company.NetSDK.NET_TIME;
import com.mm.pc.loginManager.LoginDevice;

/**
 * Stand-in for the player library's camera that plays a recorder channel's records between a
 * begin and an end time.
 */
public class DirectPlaybackCamera extends DirectCamera {
    private NET_TIME mBeginTime;
    private NET_TIME mEndTime;

    public DirectPlaybackCamera() {
    }

    public DirectPlaybackCamera(LoginDevice loginDevice, int channelNum, int channelId, NET_TIME begin, NET_TIME end,
            int streamType) {
        setLoginDevice(loginDevice);
        setChannelNum(channelNum);
        setChannelID(channelId);
        mBeginTime = begin;
        mEndTime = end;
        setStreamType(streamType);
    }

    public void setBeginTime(NET_TIME begin) {
        mBeginTime = begin;
    }

    public void setEndTime(NET_TIME end) {
        mEndTime = end;
    }

    /** The player reads the span to play. */
    public NET_TIME getBeginTime() {
        return mBeginTime;
    }

    public NET_TIME getEndTime() {
        return mEndTime;
    }

    @Override
    public String toString() {
        return super.toString() + " (playback)";
    }
}
