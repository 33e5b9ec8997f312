/*
 * Result of a named config write, carrying only its error code.
 */
package com.mm.android.direct.intelbrasPad.param;

/**
 * 本地返回配置信息
 * 
 */
public class OUT_SetNewDevConfig {
    public int nErrorCode;
}
