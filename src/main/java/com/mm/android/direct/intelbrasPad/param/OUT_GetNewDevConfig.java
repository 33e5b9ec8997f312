/*
 * Result of a named config read: an error code and one output object.
 */
package com.mm.android.direct.intelbrasPad.param;

/**
 * 本地返回配置信息
 * 
 */
public class OUT_GetNewDevConfig {
    public int nErrorCode;
    public Object outData;// 输出数据
};
