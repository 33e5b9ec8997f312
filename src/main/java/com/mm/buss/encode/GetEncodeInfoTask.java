/*
 * Reads one channel's encode configuration and then its encode capabilities on a background
 * thread, reporting both to a listener on the UI thread. The task owns fresh CFG_ENCODE_INFO,
 * EncodeCapabilities and VideoStandar objects. The config read fills the first, and the capability
 * query reads it and fills the other two.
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

public class GetEncodeInfoTask extends AsyncTask<String, Integer, Integer> {
    private Device mLoginDevice;
    private int mChannelNum;
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    private VideoStandar mVideoStandar;
    private OnGetEncodeInfoResultListener mListener;

    public GetEncodeInfoTask(Device loginDevice, int channelNum, OnGetEncodeInfoResultListener listener) {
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
        // A zero handle means no live session; its login error code is returned without any device
        // call.
        if (0 == loginHandle) {
            return handle.getLoginResult().emErrorCode;
        } else {
            int nRet = EncodeConfigServer.instance().getEncodeInfo(loginHandle, mChannelNum, mEncodeInfo);
            // Capabilities are queried only when the config read returned 0, so a nonzero result
            // is the code of the first failing step.
            return (nRet != 0) ? nRet : EncodeConfigServer.instance().getEncodeCaps(loginHandle, mChannelNum,
                    mVideoStandar, mEncodeInfo, mEncodeCapabilities);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Invoked for every outcome, so the listener has to check result before trusting the
        // objects.
        if (mListener != null) {
            mListener.OnGetEncodeInfoResult(result, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar);
        }
    }

    public interface OnGetEncodeInfoResultListener {
        void OnGetEncodeInfoResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar);
    }
}
