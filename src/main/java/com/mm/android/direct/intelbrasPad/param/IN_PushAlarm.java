/*
 * Plain holder of the settings used to register a device for push alarms. Callers fill in the
 * public fields, and the constructor seeds the protocol version, the server endpoints with their
 * ports, and two string fields.
 */
package com.mm.android.direct.intelbrasPad.param;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PUSH服务的配置参数
 */
public class IN_PushAlarm {

    // 开发者账号
    public String strDeveloperEmail;
    // 开发者密码
    public String strDeveloperPassword;
    // 设备编号
    public String strDevID;

    // 设备名称
    public String strDevName;
    // 应用ID
    public String strAppID;
    // 推送配置名称
    public String strConfigName;

    // 授权服务器地址
    public String strAuthServerAddress;

    // 授权服务器端口
    public int nAuthServerPort;
    // 主推送服务器地址和端口
    public String strPushServerAddressMain;
    /**
     * Port paired with the main push server address above.
     */
    public int nPushServerPortMain;
    // 推送服务器地址
    public String strPushServerAddress;
    // 推送服务器端口
    public int nPushServerPort;

    // 向推送服务申请得到的RegisterId
    public String strRegisterId;

    // 推送协议版本
    public int nProtocolVersion;

    // 推送列表
    public HashMap<String, ArrayList<Integer>> mapPushList;
    // 服务有效期
    public long nPeriodOfValidity;

    // 无响应推送号码
    public String strNoAnsweredNumbers;

    /**
     * Fields not set here, such as the credentials, device id, register id and push list, start as
     * null or zero until a caller fills them in.
     */
    public IN_PushAlarm() {
        nProtocolVersion = 1;

        strAuthServerAddress = "https://www.google.com/accounts/ClientLogin";
        nAuthServerPort = 443;
        strPushServerAddress = "https://android.apis.google.com/c2dm/send";
        nPushServerPort = 443;
        strPushServerAddressMain = "https://android.apis.google.com/c2dm/send";
        nPushServerPortMain = 443;

        strNoAnsweredNumbers = "0";
        strAppID = "0";
    }
}
