// Stand-in for the login library (com.mm.pc.loginManager): logs devices in through the device SDK
// stand-in (com.company.NetSDK) and keeps one reference-counted handle per device id.
package com.mm.pc.loginManager;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.android.solution.param.IN_DeviceInfo;

import java.lang.reflect.Field;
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
        if (type != 2 && type != 3) {
            // Serial numbers and domain names become an address through TransformManager first.
            Object[] address = transform(ip, port, type);
            if (address == null) {
                return failed(device.getId(), CONNECT_FAILED, ip, port);
            }
            ip = (String) address[0];
            port = (Integer) address[1];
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

    /**
     * TransformManager (IN_DeviceInfo -> OUT_DeviceInfo) is reached by name: it builds only with the
     * P2P/DDNS stand-ins. Returns {ip, port}, or null when the translation fails.
     */
    private static Object[] transform(String ip, int port, int type) {
        IN_DeviceInfo in = new IN_DeviceInfo();
        in.strDevIP = ip;
        in.nDevPort = port;
        in.deviceType = type;
        try {
            Class<?> outClass = Class.forName("com.mm.android.solution.param.OUT_DeviceInfo");
            Object out = outClass.newInstance();
            Class<?> managerClass = Class.forName("com.mm.android.solution.TransformManager");
            Object manager = managerClass.getMethod("instance").invoke(null);
            Object ok = managerClass.getMethod("transform", IN_DeviceInfo.class, outClass).invoke(manager, in, out);
            if (!Boolean.TRUE.equals(ok)) {
                return null;
            }
            Field outIp = outClass.getField("strDevIP");
            Field outPort = outClass.getField("nDevPort");
            return new Object[] {outIp.get(out), outPort.getInt(out)};
        } catch (Exception e) {
            return null;
        }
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
