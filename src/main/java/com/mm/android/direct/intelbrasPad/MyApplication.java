/*
 * Sets up process-wide services: the static block loads two native libraries when the class loads.
 * onCreate then configures logging, UIUtility, the database, the P2P and DDNS helpers from
 * OEMConfig values, the login manager and the network SDK. getInstance returns the object stored
 * in onCreate, or null before that. onTerminate releases the network SDK.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.processor.LoginHandleStateChangeProcessor;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.solution.DHP2PSolution;
import com.mm.android.solution.ddns.DDNSHelper;
import com.mm.pc.loginManager.LoginHandleManager;

public class MyApplication extends Application {
    public MyApplication() {
    }

    static {
        // A failed native load is only printed, and the application still starts.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("DHMobileApi");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

    }

    private static MyApplication mMyApplication;
    public static MyApplication getInstance() {
        return mMyApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.setLogMode(false, false, false);
        // Logs are saved under the external storage path followed by /log/.
        LogHelper.setLogSavePath(String.valueOf(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/log/")));
        mMyApplication = this;
        UIUtility.checkInit(this);
        DBHelper.instance().init(this);
        DHP2PSolution.init(OEMConfig.instance().getP2PChina(), OEMConfig.instance().getP2POverseas(), OEMConfig.instance().getP2PSVRPort(), OEMConfig.instance().getP2PSVRKey());
        DDNSHelper.getInstance().init(OEMConfig.instance().getDHStr(), OEMConfig.instance().getDHWebServer(), OEMConfig.instance().getOverseasWebServer(), OEMConfig.instance().getDHUrl());
        // 600000 ms is ten minutes; the SDK wait time below is 10000 ms, ten seconds.
        LoginHandleManager.instance().setCheckNoRefTime(600000);
        NET_PARAM nParam = new NET_PARAM();
        nParam.nWaittime = 10000;
        INetSDK.SetNetworkParam(nParam);
        LoginHandleManager.instance().setLoginHandleStateChangeListener(LoginHandleStateChangeProcessor.instance());
        // The "startTime" and "endTime" keys in "dss_config" are removed on every process start,
        // so they never carry over into a new run.
        SharedPreferences sp = this.getSharedPreferences("dss_config", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("startTime");
        edit.remove("endTime");
        edit.commit();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogHelper.d("MyApplication", "内存不足", (StackTraceElement)null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        INetSDK.Cleanup();
    }
}
