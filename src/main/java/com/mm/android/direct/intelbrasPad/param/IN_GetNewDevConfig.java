package com.mm.android.direct.intelbrasPad.param;

/**
 * 本地命令参数
 */
public class IN_GetNewDevConfig {
    // 命令类型
    public String nStrCommand;
    // 视频通道
    public int    nChannelID;
};
