/*
 * Reads one channel's encode configuration and capabilities, plus the list of channel names, on a
 * background thread and delivers them together to a listener on the UI thread. The config is read
 * first into a task-owned CFG_ENCODE_INFO. Capabilities are queried only if that read returned 0,
 * since the query reads the values just loaded.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.buss.chennelname.ChannelNameServer;
import com.mm.params.VideoStandar;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.ArrayList;

public class GetEncodeInfoEXTask extends AsyncTask<String, Integer, Integer> {
    private Device mLoginDevice;
    private int mChannelNum;
    private ArrayList<String> mChannelNames;
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    private VideoStandar mVideoStandar;
    private OnGetEncodeInfoEXResultListener mListener;

    public GetEncodeInfoEXTask(Device loginDevice, int channelNum, OnGetEncodeInfoEXResultListener listener) {
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mListener = listener;
        mEncodeInfo = new CFG_ENCODE_INFO();
        mVideoStandar = new VideoStandar();
        mEncodeCapabilities = new EncodeCapabilities();
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle handle = LoginHandleManager.instance().getLoginHandle(
                DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
        long loginHandle = handle.getHandle();
        // A zero handle returns the login error code before mChannelNames is created, so the
        // listener then receives null names.
        if (0 == loginHandle) {
            return handle.getLoginResult().emErrorCode;
        } else {
            mChannelNames = new ArrayList<String >();
            // The channel-name call's own result does not affect the returned code; whatever names
            // it adds to the list are delivered.
            ChannelNameServer.instance().getChannelNames(handle, -1, mChannelNames );
            int nRet = EncodeConfigServer.instance().getEncodeInfo(loginHandle, mChannelNum, mEncodeInfo);
            return (nRet != 0) ? nRet : EncodeConfigServer.instance().getEncodeCaps(loginHandle, mChannelNum,
                    mVideoStandar, mEncodeInfo, mEncodeCapabilities);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Called for every outcome, so the listener must check result before using the objects,
        // which may be empty or partly filled.
        if (mListener != null) {
            mListener.OnGetEncodeInfoEXResult(result, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar, mChannelNames);
        }
    }

    public interface OnGetEncodeInfoEXResultListener {
        void OnGetEncodeInfoEXResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar,
                ArrayList<String> channelNames);
    }
}
