/*
 * Starts blind-detect configuration (CFG_SHELTER_INFO) reads and writes in the background, without
 * blocking the caller. Each call builds and executes a fresh task, and results reach the caller
 * only through the listener passed in.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.android.direct.intelbrasPad.db.Device;

public class BlindDetectModule {
    
    private static BlindDetectModule mModule;
    
    public static BlindDetectModule instance(){
        if( null == mModule ){
            mModule =  new BlindDetectModule();
        }
        return mModule;
    }
    
    /**
     * Each call creates its own task, so two requests for different channels run independently of
     * each other.
     */
    public void getBlindDetectAsync( Device loginDevice, int ChannelNum, GetBlindDetectTask.OnGetBlindDetectResultListener listener ){
        GetBlindDetectTask task = new GetBlindDetectTask( loginDevice, ChannelNum, listener );
        task.execute();
    }
    
    public void setBlindDetectAsync( Device loginDevice, int ChannelNum, CFG_SHELTER_INFO blindInfo, SetBlindDetectTask.OnSetBlindDetectResultListener listener ){
        SetBlindDetectTask task = new SetBlindDetectTask( loginDevice, ChannelNum, blindInfo, listener );
        task.execute();
    }
}
