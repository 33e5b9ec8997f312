/*
 * Reads channel names from a device. getChannelNames first asks getChannelCount how many channels
 * exist, then tries one bulk name query. If that fails, it falls back to reading each channel's
 * title config one at a time. getChannelCount chooses among up to three SDK queries depending on
 * the login result's channel-number byte, and returns 0 whenever its chosen query fails.
 */
package com.mm.buss.chennelname;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_CHN_COUNT_INFO;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.mm.android.direct.intelbrasPad.param.IN_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.utility.StringUtility;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.pc.loginManager.LoginHandle;

import java.util.List;

public class ChannelNameServer {
    
    private static ChannelNameServer mInstance;
    
    public static ChannelNameServer instance(){
        if( null == mInstance ){
            mInstance = new ChannelNameServer();
        }
        return mInstance;
    }
    
    /**
     * Names are appended to the caller's list, which is not cleared first. nChannelNum is -1 for
     * all channels or a single index below the channel count; on the bulk path a larger index
     * makes System.arraycopy throw. Returns 0 once either path has run, even if nothing was added.
     */
    public int getChannelNames( LoginHandle loginHandle, int nChannelNum, List<String> channelNames  ){
        int channelCount = getChannelCount(loginHandle);
        // A channel count of zero or less gives -1 and leaves the list untouched.
        if(channelCount <= 0){
            return -1;
        }
        // -1 means all channels, otherwise only the given one
        int start = (nChannelNum == -1)? 0: nChannelNum;
        int end = (nChannelNum == -1)? channelCount : nChannelNum+1;
        // Each name sits in a fixed 32-byte slot. With 4 channels the buffer is 128 bytes, and
        // channel 2 occupies bytes 64 to 95.
        byte[] channelNamesBuffer = new byte[32*channelCount];
        boolean bRet = INetSDK.QueryChannelName( loginHandle.getHandle(), channelNamesBuffer, 32*channelCount, 5000 );
        if(bRet){
            for(int index = start; index < end; index++){
                byte[] name = new byte[32];
                System.arraycopy(channelNamesBuffer, index*32, name, 0, 32);
                channelNames.add(StringUtility.byteArray2String(name));
            }
        }else{
            // Channels whose title read fails are skipped, so the list can end up shorter than end
            // minus start.
            for(int index = start; index < end; index++){
                IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
                inParams.nStrCommand = FinalVar.CFG_CMD_CHANNELTITLE;
                inParams.nChannelID = index;
                OUT_GetNewDevConfig outParams = new  OUT_GetNewDevConfig();
                outParams.outData = new AV_CFG_ChannelName();
                if( ConfigManager.instance().getNewDevConfig( loginHandle.getHandle(), inParams , outParams) ){
                    byte[] titleChar = ((AV_CFG_ChannelName)outParams.outData).szName;
                    String titleString = StringUtility.byteArray2String(titleChar);
                    channelNames.add( titleString );
                }
            }
        }
        return 0;
    }
    
    public int getChannelCount(LoginHandle loginHandle) {
        int channelCount;
        // Masking turns the signed byte into 0 to 255, so a stored -1 compares equal to 0xFF. That
        // value selects the production-definition query; any other value leads to the
        // system-attribute config and is not itself used as the count.
        if((loginHandle.getLoginResult().deviceInfo.byChanNum & 0xFF ) == 0xFF){
            SDK_PRODUCTION_DEFNITION outParams = new SDK_PRODUCTION_DEFNITION();
            boolean bRet = INetSDK.QueryProductionDefinition(loginHandle.getHandle(), outParams, 5000);
            if(bRet){
                // The total is local video inputs plus remote inputs; for example, 8 + 8 gives 16.
                channelCount = outParams.nVideoInChannel + outParams.nMaxRemoteInputChannels;
            }else{
                channelCount = 0;
            }
        }else{
            IN_GetDevConfig inParams = new IN_GetDevConfig();
            // command 1: system attributes
            inParams.nCommand = 1;
            inParams.nChannelID = 0;
            OUT_GetDevConfig outParams = new OUT_GetDevConfig();
            outParams.outData = new Object[1];
            outParams.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
            boolean bRet = ConfigManager.instance().getDevConfig( loginHandle.getHandle(), inParams, outParams );
            if( !bRet ){
                // If the system-attribute read fails, the count comes from the device state's
                // video-input maximum instead.
                NET_DEV_CHN_COUNT_INFO chnCountInfo = new NET_DEV_CHN_COUNT_INFO();
                // state type 82: channel count info
                bRet = INetSDK.QueryDevState(loginHandle.getHandle(), 82, chnCountInfo, 5000);
                if(bRet){
                    channelCount = chnCountInfo.stuVideoIn.nMaxTotal;
                }else{
                    channelCount = 0;
                }
            }else{
                // Masked so a capture count above 127 does not come out negative.
                channelCount = ((SDKDEV_SYSTEM_ATTR_CFG)outParams.outData[0]).byVideoCaptureNum & 0xFF;
            }
        }
        return channelCount;
    }
}
