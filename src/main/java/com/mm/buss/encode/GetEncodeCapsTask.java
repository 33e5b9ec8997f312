/*
 * Runs the encode capability query for one channel on a background thread and hands the outcome to
 * a listener on the UI thread. The caller supplies an already-filled CFG_ENCODE_INFO, because
 * getEncodeCaps reads its frame rate, size and compression. The task creates fresh
 * EncodeCapabilities and VideoStandar objects for the query to fill.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.params.VideoStandar;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class GetEncodeCapsTask extends AsyncTask<String, Integer, Integer> {
    private Device mLoginDevice;
    private int mChannelNum;
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    private VideoStandar mVideoStandar;
    private OnGetEncodeCapsResultListener mListener;

    public GetEncodeCapsTask(Device loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo, OnGetEncodeCapsResultListener listener) {
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mEncodeInfo = encodeInfo;
        mEncodeCapabilities = new EncodeCapabilities();
        mVideoStandar = new VideoStandar();
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Resolves the current login handle by looking the device up again by ID. A zero handle
        // returns the login error code, and no device call is made.
        LoginHandle handle = LoginHandleManager.instance().getLoginHandle(
                DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
        long loginHandle = handle.getHandle();
        if(0 == loginHandle){
            return handle.getLoginResult().emErrorCode;
            
        }
        else{
            return EncodeConfigServer.instance().getEncodeCaps(loginHandle, mChannelNum, 
                    mVideoStandar, mEncodeInfo, mEncodeCapabilities);
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // The result, 0 on success, is passed with the same objects the background step filled;
        // after a failure they may be only partly filled.
        if (mListener != null) {
            mListener.OnGetEncodeCapsResult(result, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar);
        }
    }

    public interface OnGetEncodeCapsResultListener {
        void OnGetEncodeCapsResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar);
    }
}
