package com.mm.audiotalk.target;

/**
 * Stand-in for the audio talk library's target: the recorder login to talk with and the audio
 * format (SDK encode type, bits per sample, sample rate, packing).
 */
public class DeviceTalkTarget {
    private long mLoginHandle;
    private int mEncodeType;
    private int mSampleDepth;
    private int mSampleRate;
    private int mPackType;

    public void setLoginHandle(long loginHandle) {
        mLoginHandle = loginHandle;
    }

    public void setEncodeType(int encodeType) {
        mEncodeType = encodeType;
    }

    public void setSampleDepth(int sampleDepth) {
        mSampleDepth = sampleDepth;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setPackType(int packType) {
        mPackType = packType;
    }

    /** AudioTalker talks over this login. */
    public long getLoginHandle() {
        return mLoginHandle;
    }
}
