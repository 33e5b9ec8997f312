/*
 * Synchronous wrappers around the SDK's configuration, IO-state and user-rights queries. Each
 * method takes an IN_ parameter object and makes one or two SDK calls. It reports success as a
 * boolean and writes any error code or result into the caller's OUT_ object. String-command
 * configs travel as text in a fixed-size char buffer: reads fetch the text and then parse it into
 * outData, while writes pack the object into the buffer and then send it.
 */
package com.mm.buss.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_MANAGE_INFO_EX;
import com.mm.android.direct.intelbrasPad.param.IN_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.IN_SetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.intelbrasPad.param.OUT_SetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;

@SuppressLint("UseValueOf")
public class CommonConfigServer {
    /**
     * Size in chars of each config text buffer, 30 * 1024 = 30720, which is also passed to the SDK
     * as the buffer length.
     */
    private final int BUFFERLEN = 30 * 1024;
    
    private static CommonConfigServer mConfigManager;
    
    public static CommonConfigServer instance(){
        if( null == mConfigManager ){
            mConfigManager = new CommonConfigServer();
        }
        return mConfigManager;
    }
    
    /**
     * On failure, nErrorCode receives the Integer that was passed to the SDK as its error
     * argument.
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
     * Works in two steps: fetch the command's text into szBuffer, then parse it into the
     * caller-supplied outParams.outData. A fetch failure records GetLastError(); a parse failure
     * records -1.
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
    
    public boolean setNewDevConfig( long loginHandle,IN_SetNewDevConfig inParams, OUT_SetNewDevConfig outParams  ){
        Integer error = new Integer(0);
        Integer restart = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];
        // Serializes nCommandObject into the buffer first, so a packing failure returns false
        // before SetNewDevConfig is ever called.
        boolean ret = INetSDK.PacketData( inParams.nCommand, inParams.nCommandObject, szBuffer, BUFFERLEN );
        if( !ret ){
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        // The restart Integer is passed to the SDK but is not reported back to the caller.
        if( !INetSDK.SetNewDevConfig( loginHandle, inParams.nCommand, 
                inParams.nChannelID, szBuffer, BUFFERLEN, error, restart, 5000 ) ){
            outParams.nErrorCode = error;
            return false;
        }
        return true;
    }
    
    public boolean queryNewSystemInfo( long loginHandle, IN_GetNewDevConfig inParams, OUT_GetNewDevConfig outParams ){
        Integer error = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];
        boolean ret = INetSDK.QueryNewSystemInfo( loginHandle, inParams.nStrCommand, inParams.nChannelID, szBuffer, error, 5000 );
        if( !ret ){
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        // The reply is parsed with the fixed FinalVar.CFG_CAP_ALARM command, whatever nStrCommand
        // was queried.
        if( !INetSDK.ParseData( FinalVar.CFG_CAP_ALARM, szBuffer, outParams.outData, null ) ){
            outParams.nErrorCode = -1;
            return false;
        }
        return true;
    }
    
    public boolean queryIOStatus( long loginHandle, IN_QueryIOControlState inParams, OUT_QueryIOControl outParams ){
        Integer IOCount = new Integer( 0 );
        boolean nRet = INetSDK.QueryIOControlState( loginHandle, inParams.nEmType, null, IOCount, 5000 );
        if( !nRet ) {
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        outParams.nEmType = inParams.nEmType;
        // The count is copied into the result together with the echoed IO type; nErrorCode is left
        // untouched on success.
        outParams.nIOCount = IOCount;
        return true;
    }
    
    /**
     * Returns false only when the user list cannot be fetched. Otherwise it finds the first user
     * whose name equals nUserName and sets nHasRight if that user's rights array contains the
     * requested right. An unknown user yields true with nHasRight false.
     */
    public boolean queryRights( long loginHandle, IN_QueryRights inParams, OUT_QueryRights outParams ){
        USER_MANAGE_INFO_EX userInfo = new USER_MANAGE_INFO_EX();
        boolean ret = INetSDK.QueryUserInfoEx( loginHandle, userInfo, 5000 );
        if ( ret ) {
            int len = userInfo.userList.length;
            int[] rights = null;
            for( int i = 0; i < len; i++ ){
                String userName = new String( userInfo.userList[i].name );
                if( userName.equals( inParams.nUserName ) ){
                    rights = userInfo.userList[i].rights;
                    break;
                }
            }
            if( null == rights ){
                outParams.nHasRight = false;
                return true;
            }
            outParams.nHasRight = false;
            for (int i = 0; i < rights.length; i++) {
                if( inParams.right == rights[i] ){
                    outParams.nHasRight = true;
                    break;
                }
            }
        }else{
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }
        return true;
    }
}
