/*
 * Acts as the shared entry point for reading and writing a channel's encode settings. Each public
 * method starts a new task and passes this module as that task's listener. The module then
 * forwards every task result to the one registered EncodeCallback. Because the callback is a
 * single field on a shared instance, a later setCallback replaces the earlier receiver, even for
 * tasks that are still running. When no callback is set, results are dropped.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class EncodeConfigModule implements GetEncodeInfoTask.OnGetEncodeInfoResultListener, GetEncodeCapsTask.OnGetEncodeCapsResultListener, SetEncodeInfoWithNameTask.OnSetEncodeInfoEXResultListener, SetEncodeInfoTask.OnSetEncodeInfoResultListener, GetEncodeInfoEXTask.OnGetEncodeInfoEXResultListener {
    /**
     * Created lazily by instance(); after the first call, every caller of instance() gets this
     * same object.
     */
    private static EncodeConfigModule mManager = null;
    /**
     * Receives all forwarded results; when it is null, every result is ignored.
     */
    private EncodeCallback mCallback;

    public interface EncodeCallback {
        void onGetEncodeConfigEXResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> channelNames);

        void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar);

        void onSetEncodeConfigEXResult(int result);

        void onSetEncodeConfigResult(int result);
    }

    public static EncodeConfigModule instance() {
        if (mManager == null) {
            mManager = new EncodeConfigModule();
        }
        return mManager;
    }

    public void setCallback(EncodeCallback callback) {
        this.mCallback = callback;
    }

    public void getEncodeConfig(Device loginDevice, int channel) {
        new GetEncodeInfoTask(loginDevice, channel, this).execute(new String[0]);
    }

    public void getEncodeConfigEX(Device loginDevice, int channel) {
        new GetEncodeInfoEXTask(loginDevice, channel, this).execute(new String[0]);
    }

    public void setEncodeConfigEX(Device loginDevice, int channel, CFG_ENCODE_INFO encodeInfo, String channelTitle) {
        // channelTitle is passed to the task ahead of encodeInfo, which is the reverse of this
        // method's parameter order.
        new SetEncodeInfoWithNameTask(loginDevice, channel, channelTitle, encodeInfo, this).execute(new String[0]);
    }

    public void setEncodeConfig(Device loginDevice, int channel, CFG_ENCODE_INFO encodeInfo) {
        new SetEncodeInfoTask(loginDevice, channel, encodeInfo, this).execute(new String[0]);
    }

    public void getEncodeCaps(Device loginDevice, int channel, CFG_ENCODE_INFO encodeInfo) {
        // Its result returns through OnGetEncodeCapsResult, which reports it as
        // onGetEncodeConfigResult.
        new GetEncodeCapsTask(loginDevice, channel, encodeInfo, this).execute(new String[0]);
    }

    /**
     * The channel number is not forwarded, so the callback cannot tell which channel a result
     * belongs to.
     */
    public void OnGetEncodeInfoResult(int nResult, int chennelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps, VideoStandar videoStandar) {
        if (this.mCallback != null) {
            this.mCallback.onGetEncodeConfigResult(nResult, encodeInfo, encodeCaps, videoStandar);
        }
    }

    /**
     * Shares onGetEncodeConfigResult with OnGetEncodeInfoResult, so caps queries and plain reads
     * arrive through the same callback method.
     */
    public void OnGetEncodeCapsResult(int nResult, int channel, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps, VideoStandar videoStandar) {
        if (this.mCallback != null) {
            this.mCallback.onGetEncodeConfigResult(nResult, encodeInfo, encodeCaps, videoStandar);
        }
    }

    public void OnSetEncodeInfoEXResult(int nResult) {
        if (this.mCallback != null) {
            this.mCallback.onSetEncodeConfigEXResult(nResult);
        }
    }

    public void OnSetEncodeInfoResult(int nResult) {
        if (this.mCallback != null) {
            this.mCallback.onSetEncodeConfigResult(nResult);
        }
    }

    /**
     * Also forwards the channel name list, again without the channel number.
     */
    public void OnGetEncodeInfoEXResult(int nResult, int chennelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps, VideoStandar videoStandar, ArrayList<String> channelNames) {
        if (this.mCallback != null) {
            this.mCallback.onGetEncodeConfigEXResult(nResult, encodeInfo, encodeCaps, videoStandar, channelNames);
        }
    }
}
