/*
 * Configuration gateway with two sides: synchronous SDK wrappers matching CommonConfigServer's,
 * and async entry points that start one task per request with this manager as the task's listener.
 * Each listener method forwards the task's result to the single ConfigCallback set through
 * setCallback, and drops it when none is set. Because the callback is one shared field, whichever
 * caller registered last receives the results of every outstanding task. A caller should therefore
 * set its callback before starting a request.
 */
package com.mm.buss.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.param.IN_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;

@SuppressLint("UseValueOf")
public class ConfigManager implements  GetNewDevConfigTask.OnGetNewDevConfigResultListener, 
                                       SetNewDevConfigTask.OnSetNewDevConfigResultListener, 
                                       QueryNewSystemInfoTask.OnQueryNewSystemInfoResultListener, 
                                       QueryIOControlTask.OnQueryIOControlResultListener{
    
    private final int BUFFERLEN = 30*1024;
    
    private static ConfigManager mConfigManager;
    /**
     * The single receiver for every async result. setCallback replaces it; it does not add a
     * second one.
     */
    private ConfigCallback   mCallback;
    
    public static ConfigManager instance(){
        if( null == mConfigManager ){
            mConfigManager = new ConfigManager();
        }
        return mConfigManager;
    }
    
    public void setCallback( ConfigCallback callback ){
        mCallback = callback;
    }
    
    /**
     * Synchronous. On failure, the SDK error Integer is copied into nErrorCode. ChannelNameServer
     * uses this to read system attributes into an Object[] outData.
     */
    public boolean getDevConfig( long loginHandle, IN_GetDevConfig inParams, OUT_GetDevConfig outParams ){
        Integer error = new Integer( 0 );
        if( !INetSDK.GetDevConfig( loginHandle, inParams.nCommand, 
                inParams.nChannelID, outParams.outData, error, 5000) ){
            outParams.nErrorCode = error;
            return false;
        }
        return true;
    }
    
    /**
     * Fetches the command's text into a BUFFERLEN-char buffer, then parses it into the caller's
     * outData. nErrorCode is GetLastError() when fetching fails and -1 when parsing fails.
     */
    public boolean getNewDevConfig( long loginHandle, IN_GetNewDevConfig inParams, OUT_GetNewDevConfig outParams ){
        Integer error = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];
        if( !INetSDK.GetNewDevConfig( loginHandle, inParams.nStrCommand, 
                inParams.nChannelID, szBuffer, BUFFERLEN, error, 5000 ) ){
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }else{
            if( !INetSDK.ParseData( inParams.nStrCommand, szBuffer, outParams.outData, null ) ){
                outParams.nErrorCode = -1;
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns at once. The outcome arrives later through the registered callback's
     * onGetNewDevConfigResult, not as a return value.
     */
    public void getNewDevConfigAsync( Device loginDevice, int nChannelNum, String nStrCommand, Object outData  ){
        GetNewDevConfigTask getNewDevConfigTask = new GetNewDevConfigTask( loginDevice, 
                nChannelNum, nStrCommand, outData, this );
        getNewDevConfigTask.execute();
    }
    
    public void setNewDevConfigAsync(Device loginDevice, int nChannelNum, String nStrCommand, Object outData){
        SetNewDevConfigTask task = new SetNewDevConfigTask(loginDevice, nChannelNum, nStrCommand, outData, this);
        task.execute();
    }
    
    public boolean setNewDevConfig( long loginHandle,IN_SetNewDevConfig inParams, OUT_SetNewDevConfig outParams  ){
        Integer error = new Integer(0);
        Integer restart = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];
        // A packing failure returns before SetNewDevConfig is called, and the restart Integer is
        // never reported back.
        boolean ret = INetSDK.PacketData( inParams.nCommand, inParams.nCommandObject, szBuffer, BUFFERLEN );
        if( !ret ){
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        if( !INetSDK.SetNewDevConfig( loginHandle, inParams.nCommand, 
                inParams.nChannelID, szBuffer, BUFFERLEN, error, restart, 5000 ) ){
            outParams.nErrorCode = error;
            return false;
        }
        return true;
    }
    
    public void queryNewSystemInfoAsync(Device loginDevice, int nChannelNum, String nStrCommand, Object outData){
        QueryNewSystemInfoTask task = new QueryNewSystemInfoTask(loginDevice, nChannelNum, nStrCommand, outData, this);
        task.execute();
    }
    
    /**
     * iOCount is an Object array handed to the task. The outcome is reported later through
     * OnQueryIOControlResult on the registered callback.
     */
    public void queryIOControlStateAsync( Device loginDevice, int emType, Object[] iOCount ){
        QueryIOControlTask task = new QueryIOControlTask( loginDevice, emType, iOCount, this );
        task.execute();
    }

    @Override
    public void OnGetNewDevConfigResult(int result, int chennelNum, Object data) {
        // With no callback registered the task still finishes, and its result is simply discarded.
        if( null != mCallback ){
            mCallback.onGetNewDevConfigResult( result, chennelNum, data );
        }
    }
    
    @Override
    public void OnSetNewDevConfigResult(int result) {
        if( null != mCallback ){
            mCallback.OnSetNewDevConfigResult( result );
        } 
    }
    
    @Override
    public void OnQueryNewSystemInfoResult(int result, int chennelNum, Object data) {
        if( null != mCallback ){
            mCallback.OnQueryNewSystemInfoResult(result, chennelNum, data);
        }
    }

    @Override
    public void OnQueryIOControlResult(int result, int ioCount, Object data) {
        if( null != mCallback ){
            mCallback.OnQueryIOControlResult( result, ioCount, data );
        }
    }

    public interface ConfigCallback{
        void onGetNewDevConfigResult( int result, int chennelNum, Object data );
        void OnSetNewDevConfigResult( int result );
        void OnQueryNewSystemInfoResult( int result, int chennelNum, Object data );
        void OnQueryIOControlResult( int result, int ioCount, Object data );
    }
}
