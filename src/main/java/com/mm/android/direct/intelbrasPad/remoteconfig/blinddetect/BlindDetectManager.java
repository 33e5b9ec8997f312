/*
 * Reads, edits and writes a channel's blind-detect (shelter) configuration on a device. The get
 * and set calls hand the work to BlindDetectModule to run asynchronously, and results go to the
 * listener passed in. The other methods only change a CFG_SHELTER_INFO in place. So the usual
 * order is: fetch it, change fields through these setters, then pass it back to
 * setBlindDetectConfig; nothing reaches the device before that. Every setter does nothing when
 * given null.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.utility.StringUtility;
import com.mm.buss.blinddetect.BlindDetectModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;

public class BlindDetectManager {
    /**
     * One shared instance, created by the first instance() call.
     */
    private static BlindDetectManager mManager;

    public static BlindDetectManager instance() {
        if (mManager == null) {
            mManager = new BlindDetectManager();
        }
        return mManager;
    }

    /**
     * Returns at once; the fetched CFG_SHELTER_INFO is delivered through listener.
     */
    public void getBlindDetectConfig(Device device, int nChannelId, GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
        BlindDetectModule.instance().getBlindDetectAsync(device, nChannelId, listener);
    }

    /**
     * Sends stBlindInfo as it stands after the setters, so call this after editing.
     */
    public void setBlindDetectConfig(Device device, int nChannelId, CFG_SHELTER_INFO stBlindInfo, SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
        BlindDetectModule.instance().setBlindDetectAsync(device, nChannelId, stBlindInfo, listener);
    }

    public void setBlindDetectEnable(CFG_SHELTER_INFO stBlindInfo, boolean enable) {
        if (stBlindInfo != null) {
            stBlindInfo.bEnable = enable;
        }
    }

    public void setTimeSetion(CFG_SHELTER_INFO stBlindInfo, CFG_TIME_SECTION[][] timesection) {
        if (stBlindInfo != null) {
            // Stores the given array reference itself, replacing the whole existing schedule.
            stBlindInfo.stuTimeSection = timesection;
        }
    }

    /**
     * This setter and the other event-handler setters check stBlindInfo but not stuEventHandler,
     * so they expect the handler object to be present.
     */
    public void setDejitterLatch(CFG_SHELTER_INFO stBlindInfo, int nlatch) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.nEventLatch = nlatch;
        }
    }

    public void setLevel(CFG_SHELTER_INFO stBlindInfo, int nlevel) {
        if (stBlindInfo != null) {
            stBlindInfo.nSenseLevel = nlevel;
        }
    }

    public void setFlashLightEnable(CFG_SHELTER_INFO stBlindInfo, boolean enable) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.bFlashEnable = enable;
        }
    }

    public void setFlashLatch(CFG_SHELTER_INFO stBlindInfo, int nlatch) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.nFlashLatch = nlatch;
        }
    }

    public void setRecordEnable(CFG_SHELTER_INFO stBlindInfo, boolean enable) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.bRecordEnable = enable;
        }
    }

    /**
     * Writes anRecord into the handler's existing dwRecordMask through
     * StringUtility.intArrayToMask, then sets abRecordMask to true alongside it.
     */
    public void setRecordMask(CFG_SHELTER_INFO stBlindInfo, int[] anRecord){
        if (stBlindInfo != null) {
            StringUtility.intArrayToMask(anRecord,stBlindInfo.stuEventHandler.dwRecordMask);
            stBlindInfo.stuEventHandler.abRecordMask = true;
        }
    }

    public void setRecordLatch(CFG_SHELTER_INFO stBlindInfo, int nlatch) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.nRecordLatch = nlatch;
        }
    }

    public void setAlarmEnable(CFG_SHELTER_INFO stBlindInfo, boolean enable) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.bAlarmOutEn = enable;
        }
    }

    /**
     * Works like setRecordMask, but fills dwAlarmOutMask and sets abAlarmOutMask.
     */
    public void setAlarmOutMask(CFG_SHELTER_INFO stBlindInfo, int[] anAlarmOut){
        if (stBlindInfo != null) {
            StringUtility.intArrayToMask(anAlarmOut,stBlindInfo.stuEventHandler.dwAlarmOutMask);
            stBlindInfo.stuEventHandler.abAlarmOutMask = true;
        }
    }

    public void setAlarmOutLatch(CFG_SHELTER_INFO stBlindInfo, int nlatch) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.nAlarmOutLatch = nlatch;
        }
    }

    public void setSnapEnable(CFG_SHELTER_INFO stBlindInfo, boolean enable) {
        if (stBlindInfo != null) {
            stBlindInfo.stuEventHandler.bSnapshotEn = enable;
        }
    }

}
