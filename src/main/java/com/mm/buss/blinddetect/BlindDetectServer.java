/*
 * Reads and writes one channel's blind-detect configuration synchronously. Each method fills
 * IN_/OUT_ parameter objects with FinalVar.CFG_CMD_VIDEOBLIND and delegates to CommonConfigServer.
 * Both turn its boolean result into 0 on success or the error code it recorded.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.buss.commonconfig.CommonConfigServer;

public class BlindDetectServer {
    
    private static BlindDetectServer mInstance;
    
    public static BlindDetectServer instance(){
        if( null == mInstance ){
            mInstance = new BlindDetectServer();
        }
        return mInstance;
    }
    
    /**
     * The caller's blindInfo becomes outData, so on success it holds the parsed device config. On
     * failure it returns the stored code: the SDK's last error, or -1 when parsing fails.
     */
    public int getBlindDetectConfig( long loginHandle, int channelNum, CFG_SHELTER_INFO blindInfo ){
        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nChannelID = channelNum;
        inParams.nStrCommand = FinalVar.CFG_CMD_VIDEOBLIND;
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
        outParams.outData = blindInfo;
        return CommonConfigServer.instance().getNewDevConfig( loginHandle,
                inParams, outParams  ) ? 0:outParams.nErrorCode;
    }
    
    /**
     * blindInfo is serialized as the command object before sending. Returns 0 on success,
     * otherwise the code from packing or from the device.
     */
    public int setBlindDetectConfig( long loginHandle, int channelNum, CFG_SHELTER_INFO blindInfo ){
        IN_SetNewDevConfig inParams = new IN_SetNewDevConfig();
        inParams.nChannelID = channelNum;
        inParams.nCommand = FinalVar.CFG_CMD_VIDEOBLIND;
        inParams.nCommandObject = blindInfo;
        OUT_SetNewDevConfig outParams = new OUT_SetNewDevConfig();
        return CommonConfigServer.instance().setNewDevConfig( loginHandle,
                inParams, outParams  ) ? 0:outParams.nErrorCode;
    }
}
