// Stand-in for the login library (com.mm.pc.loginManager): logs devices in through the device SDK
// stand-in (com.company.NetSDK) and keeps one reference-counted handle per device id.
package com.mm.pc.loginManager;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.android.solution.TransformManager;
import com.mm.android.solution.param.IN_DeviceInfo;
import com.mm.android.solution.param.OUT_DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginHandleManager {
    /** The device SDK's "connect failed": no device, or no address for it. */
    private static final int CONNECT_FAILED = 0x8000006C;

    private static LoginHandleManager sInstance;

    private final Map<Integer, LoginHandle> mHandles = new HashMap<Integer, LoginHandle>();
    private final Object mLoginLock = new Object();
    private final List<IDisconnectEventListener> mDisconnectListeners = new CopyOnWriteArrayList<IDisconnectEventListener>();
    private ILoginHandleStateChangeListener mStateListener;
    private Timer mNoRefTimer;

    private LoginHandleManager() {
        INetSDK.SetDisConnectCallBack(new CB_fDisConnect() {
            @Override
            public void invoke(long loginId, String ip, int port) {
                onDisConnect(loginId);
            }
        });
    }

    public static synchronized LoginHandleManager instance() {
        if (sInstance == null) {
            sInstance = new LoginHandleManager();
        }
        return sInstance;
    }

    public void setLoginHandleStateChangeListener(ILoginHandleStateChangeListener listener) {
        mStateListener = listener;
    }

    public void addDisconnectEvent(IDisconnectEventListener listener) {
        if (listener != null && !mDisconnectListeners.contains(listener)) {
            mDisconnectListeners.add(listener);
        }
    }

    public void removeDisconnectEvent(IDisconnectEventListener listener) {
        mDisconnectListeners.remove(listener);
    }

    /**
     * Blocking: returns the handle held for the device id, or logs in. Never null; a failed login
     * gives a handle of 0 with the error in getLoginResult().emErrorCode.
     */
    public LoginHandle getLoginHandle(LoginDevice device) {
        if (device == null) {
            return failed(0, CONNECT_FAILED, null, 0);
        }
        synchronized (mLoginLock) {
            LoginHandle handle;
            synchronized (this) {
                handle = mHandles.get(device.getId());
            }
            if (handle != null) {
                return handle;
            }
            handle = login(device);
            if (handle.getHandle() != 0) {
                synchronized (this) {
                    mHandles.put(device.getId(), handle);
                }
            }
            return handle;
        }
    }

    public void release(int deviceId) {
        LoginHandle handle;
        synchronized (this) {
            handle = mHandles.get(deviceId);
        }
        if (handle != null) {
            handle.release();
        }
    }

    public void logoutDeviceById(int deviceId) {
        LoginHandle handle;
        synchronized (this) {
            handle = mHandles.remove(deviceId);
        }
        if (handle != null) {
            INetSDK.Logout(handle.getHandle());
        }
    }

    /** Handles nobody references for that many ms are logged out; 0 or less turns it off. */
    public synchronized void setCheckNoRefTime(final int ms) {
        if (mNoRefTimer != null) {
            mNoRefTimer.cancel();
            mNoRefTimer = null;
        }
        if (ms <= 0) {
            return;
        }
        long period = Math.max(1000, Math.min(ms, 60000));
        mNoRefTimer = new Timer("LoginNoRefCheck", true);
        mNoRefTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<Integer> idle = new ArrayList<Integer>();
                synchronized (LoginHandleManager.this) {
                    for (Map.Entry<Integer, LoginHandle> entry : mHandles.entrySet()) {
                        if (entry.getValue().unreferencedFor(ms)) {
                            idle.add(entry.getKey());
                        }
                    }
                }
                for (int deviceId : idle) {
                    logoutDeviceById(deviceId);
                }
            }
        }, period, period);
    }

    private LoginHandle login(LoginDevice device) {
        String ip = device.getIp();
        int port;
        try {
            port = Integer.parseInt(device.getPort().trim());
        } catch (Exception e) {
            port = 0;
        }
        int type = device.getDeviceType();
        if (type != 3) {
            // Serial numbers and DDNS domain names become an address through TransformManager first.
            IN_DeviceInfo in = new IN_DeviceInfo();
            in.strDevIP = ip;
            in.nDevPort = port;
            in.deviceType = type;
            OUT_DeviceInfo out = new OUT_DeviceInfo();
            if (!TransformManager.instance().transform(in, out)) {
                return failed(device.getId(), CONNECT_FAILED, ip, port);
            }
            ip = out.strDevIP;
            port = out.nDevPort;
        }
        NET_DEVICEINFO deviceInfo = new NET_DEVICEINFO();
        Integer error = new Integer(0);
        long loginId = INetSDK.LoginEx(ip, port, device.getUserName(), device.getPassWord(), 0, null, deviceInfo, error);
        if (loginId == 0) {
            return failed(device.getId(), error, ip, port);
        }
        LoginResult result = new LoginResult();
        result.deviceInfo = deviceInfo;
        LoginHandle handle = new LoginHandle(device.getId(), loginId, result, ip, port);
        ILoginHandleStateChangeListener listener = mStateListener;
        if (listener != null) {
            int code = listener.onDeviceRealLogin(handle);
            if (code != 0) {
                INetSDK.Logout(loginId);
                return failed(device.getId(), code, ip, port);
            }
        }
        return handle;
    }

    private void onDisConnect(long loginId) {
        LoginHandle gone = null;
        synchronized (this) {
            for (Map.Entry<Integer, LoginHandle> entry : mHandles.entrySet()) {
                if (entry.getValue().getHandle() == loginId) {
                    gone = entry.getValue();
                    mHandles.remove(entry.getKey());
                    break;
                }
            }
        }
        if (gone == null) {
            return;
        }
        for (IDisconnectEventListener listener : mDisconnectListeners) {
            listener.onDisConnect(loginId, gone.mIp, gone.mPort, gone.getDeviceID());
        }
    }

    private static LoginHandle failed(int deviceId, int error, String ip, int port) {
        LoginResult result = new LoginResult();
        result.emErrorCode = error;
        return new LoginHandle(deviceId, 0, result, ip, port);
    }
}
