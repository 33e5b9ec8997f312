package com.mm.android.direct.intelbrasPad.param;

/**
 * 命令参数
 */
public class IN_GetDevConfig {
    // 命令类型
    public int nCommand;
    // 视频通道
    public int nChannelID;
}
