/*
 * Reacts to a device login by rejecting devices that UIUtility.filtrateDevice flags, or else
 * refreshing the stored channel names for that device. It works out the channel count first,
 * trying one of two SDK routes with a further fallback, and stops if no count above zero comes
 * back. Names are then read in one bulk query, or channel by channel if the bulk query fails, and
 * written through ChannelManager. One shared instance is created lazily by instance().
 */
package com.mm.android.direct.intelbrasPad.processor;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_CHN_COUNT_INFO;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.config.ConfigManager;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.param.IN_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.pc.loginManager.ILoginHandleStateChangeListener;
import com.mm.pc.loginManager.LoginHandle;

public class LoginHandleStateChangeProcessor implements ILoginHandleStateChangeListener
{
    private static final String TAG = "LoginHandleStateChangeProcessor";
    
    private static LoginHandleStateChangeProcessor This = null;
    
    private LoginHandleStateChangeProcessor()
    {
    }
    
    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized LoginHandleStateChangeProcessor instance()
    {
        if (This == null)
        {
            This = new LoginHandleStateChangeProcessor();
        }
        return This;
    }
    
    /**
     * Returns 20002 for a filtered device and 0 otherwise; the channel-name refresh runs only in
     * the 0 case.
     */
    public int onDeviceRealLogin(LoginHandle loginHandle)
    {
        int errorCode = 0;
        if (UIUtility.filtrateDevice(loginHandle.getHandle()))
        {
            errorCode = 20002;
        }
        else
        {
            updateDeviceInfo(loginHandle);
        }
        return errorCode;
    }
    
    private void updateDeviceInfo(LoginHandle loginHandle)
    {
        int channelNum = getChannelCount(loginHandle);
        if (channelNum <= 0)
        {
            LogHelper.d(TAG, "获取通道数失败", null);
            return;
        }
        
        String[] channelNames = new String[channelNum];
        // Each channel name occupies a fixed 32-byte slot; for example 4 channels give a 128-byte
        // buffer, and channel 2 is copied from offset 64 to 95.
        byte[] channelNamesBuffer = new byte[channelNum * 32];
        boolean bRet = INetSDK.QueryChannelName(loginHandle.getHandle(), channelNamesBuffer, channelNum * 32, 10000);
        if (bRet)
        {
            for (int i = 0; i < channelNum; i++)
            {
                byte[] name = new byte[32];
                System.arraycopy(channelNamesBuffer, i * 32, name, 0, 32);
                channelNames[i] = UIUtility.byteArray2String(name);
            }
        }
        else
        {
            LogHelper.d(TAG, "一次性获取通道失败，换逐个获取接口：", null);
            // Fallback path: each channel's title is read on its own, and a channel whose read
            // fails keeps a null entry in channelNames.
            for (int i = 0; i < channelNum; i++)
            {
                IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
                inParams.nStrCommand = FinalVar.CFG_CMD_CHANNELTITLE;
                inParams.nChannelID = i;
                OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
                outParams.outData = new AV_CFG_ChannelName();
                
                if (ConfigManager.instance().getNewDevConfig(loginHandle.getHandle(), inParams, outParams))
                {
                    byte[] titleChar = ((AV_CFG_ChannelName)outParams.outData).szName;
                    String titleString = UIUtility.byteArray2String(titleChar);
                    channelNames[i] = titleString;
                    LogHelper.d(TAG, "get channelName success:" + titleString, null);
                }
                else
                {
                    LogHelper.d(TAG, "get channelName failed", null);
                }
            }
        }
        
        // Runs after either path, so the array written may contain null names for channels that
        // could not be read.
        ChannelManager.instance().updateChannelNames(loginHandle.getDeviceID(), channelNames);
    }
    
    /**
     * Returns the device's video channel count, or 0 when every query used fails.
     */
    private int getChannelCount(LoginHandle loginHandle)
    {
        int channelCount = 0;
        // The byte is masked with 0xFF so it is read as 0 to 255 rather than a signed value; only
        // the value 255 selects the production-definition query.
        if ((loginHandle.getLoginResult().deviceInfo.byChanNum & 0xFF) == 255)
        {
            LogHelper.d("login", "NVR 6000 获取通道数:", null);
            SDK_PRODUCTION_DEFNITION outParams = new SDK_PRODUCTION_DEFNITION();
            boolean bRet = INetSDK.QueryProductionDefinition(loginHandle.getHandle(), outParams, 10000);
            if (bRet)
            {
                channelCount = outParams.nVideoInChannel;
            }
        }
        else
        {
            IN_GetDevConfig inParams = new IN_GetDevConfig();
            // Requests command 1 for channel 0, with a SDKDEV_SYSTEM_ATTR_CFG placed in the single
            // output slot to receive the result.
            inParams.nCommand = 1;
            inParams.nChannelID = 0;
            OUT_GetDevConfig outParams = new OUT_GetDevConfig();
            outParams.outData = new Object[1];
            outParams.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
            LogHelper.d("login", "获取通道数:", null);
            boolean bRet = ConfigManager.instance().getDevConfig(loginHandle.getHandle(), inParams, outParams);
            if (!bRet)
            {
                LogHelper.d("login", "获取通道数失败，换接口QueryDevState继续获取", null);
                NET_DEV_CHN_COUNT_INFO chnCountInfo = new NET_DEV_CHN_COUNT_INFO();
                // Second attempt when the system attribute read fails; its count comes from
                // stuVideoIn.nMaxTotal.
                bRet = INetSDK.QueryDevState(loginHandle.getHandle(), 82, chnCountInfo, 10000);
                if (!bRet)
                {
                    LogHelper.d("login", "接口QueryDevState获取通道数还是失败", null);
                }
                else
                {
                    LogHelper.d("login",
                                "接口QueryDevState获取通道数成功:" + chnCountInfo.stuVideoIn.nMaxTotal,
                                null);
                    channelCount = chnCountInfo.stuVideoIn.nMaxTotal;
                }
            }
            else
            {
                // Masked with 0xFF for the same unsigned reading as byChanNum above.
                channelCount = (((SDKDEV_SYSTEM_ATTR_CFG)outParams.outData[0]).byVideoCaptureNum & 0xFF);
            }
        }
        return channelCount;
    }
}
