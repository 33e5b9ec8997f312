package com.mm.pc.camera;

import com.mm.pc.loginManager.LoginDevice;

/**
 * Stand-in for the player library's camera on a recorder channel reached directly through the
 * device SDK login: device, channel number (on the recorder), channel id (local) and stream type.
 */
public class DirectCamera extends Camera {
    private LoginDevice mLoginDevice;
    private int mChannelNum;
    private int mChannelID;
    private int mStreamType;

    public LoginDevice getLoginDevice() {
        return mLoginDevice;
    }

    public void setLoginDevice(LoginDevice loginDevice) {
        mLoginDevice = loginDevice;
    }

    public int getChannelNum() {
        return mChannelNum;
    }

    public void setChannelNum(int channelNum) {
        mChannelNum = channelNum;
    }

    public int getChannelID() {
        return mChannelID;
    }

    public void setChannelID(int channelId) {
        mChannelID = channelId;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public String toString() {
        String device = mLoginDevice == null ? "" : mLoginDevice.getDeviceName();
        return device + " - channel " + (mChannelNum + 1);
    }
}
