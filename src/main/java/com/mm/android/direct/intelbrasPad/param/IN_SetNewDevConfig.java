/*
 * Input for writing one named configuration object to a video channel.
 */
package com.mm.android.direct.intelbrasPad.param;

/**
 * 本地配置信息
 * 
 */
public class IN_SetNewDevConfig {
    // 视频通道号
    public int nChannelID;
    // 配置字段字符串
    public String nCommand;
    public Object nCommandObject; // 需要设置的配置
};
