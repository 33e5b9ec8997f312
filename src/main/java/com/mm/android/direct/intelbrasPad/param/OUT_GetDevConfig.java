/*
 * Result of a config read: an error code plus an array of outputs.
 */
package com.mm.android.direct.intelbrasPad.param;

/**
 * 返回配置信息
 */
public class OUT_GetDevConfig {
    public int nErrorCode;
    public Object[] outData;// 输出数据

}
