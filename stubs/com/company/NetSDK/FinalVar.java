// Stand-in for the device SDK (com.company.NetSDK): the config command names.
package com.company.NetSDK;

public final class FinalVar {
    public static final String CFG_CMD_CHANNELTITLE = "ChannelTitle";
    public static final String CFG_CMD_VIDEOCOLOR = "VideoColor";
    public static final String CFG_CMD_ALARMINPUT = "Alarm";
    public static final String CFG_CMD_MOTIONDETECT = "MotionDetect";
    public static final String CFG_CMD_VIDEOBLIND = "BlindDetect";
    public static final String CFG_CMD_RECORD = "Record";
    public static final String CFG_CMD_FLASH = "FlashLight";
    public static final String CFG_CMD_HDVR_DSP = "DspEncodeCap";
    public static final String CFG_CAP_ALARM = "AlarmCaps";

    private FinalVar() {
    }
}
