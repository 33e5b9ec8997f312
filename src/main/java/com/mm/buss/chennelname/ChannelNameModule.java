/*
 * Singleton that forwards channel-name lookups to ChannelNameServer. Unlike the other singletons
 * here, instance() is synchronized and the constructor is private.
 */
package com.mm.buss.chennelname;

import com.mm.pc.loginManager.LoginHandle;

import java.util.List;

public class ChannelNameModule {
    private static ChannelNameModule mModule = null;
    
    private ChannelNameModule(){}
    public static synchronized ChannelNameModule instance(){
        if( null == mModule ){
            mModule = new ChannelNameModule();
        }
        return mModule;
    }
    
    public void getChannelNamesAsync(){
        
    }
    
    /**
     * Returns ChannelNameServer's status unchanged: 0, or -1 when the channel count is not
     * positive.
     */
    public int getChannelNames( LoginHandle loginHandle, int nChannelNum, List<String> channelNames ){
        return ChannelNameServer.instance().getChannelNames( loginHandle, nChannelNum, channelNames );
    }
}
