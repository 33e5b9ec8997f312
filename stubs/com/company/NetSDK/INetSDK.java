// Stand-in for the device SDK (com.company.NetSDK, a native library in the original): its static
// calls, answered by the recorders it simulates (SimulatedRecorders, settings in recorders.properties).
package com.company.NetSDK;

import com.company.NetSDK.SimulatedRecorders.Recorder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class INetSDK {
    // errors, as the app's ErrorHelper reads them
    static final int NET_NO_RECORD_FOUND = 0x80000018;
    static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    static final int NET_LOGIN_ERROR_USER = 0x80000065;
    static final int NET_LOGIN_ERROR_CONNECT = 0x8000006C;

    /** Device type the simulated recorders report. */
    private static final byte DVR_TYPE = 5;

    private static final ThreadLocal<Integer> sLastError = new ThreadLocal<Integer>();
    /** login id -> recorder */
    private static final Map<Long, Recorder> sLogins = new HashMap<Long, Recorder>();
    private static long sNextLoginId = 0x1000;
    private static CB_fDisConnect sDisConnect;

    private INetSDK() {
    }

    public static int GetLastError() {
        Integer error = sLastError.get();
        return error == null ? 0 : error;
    }

    /** Returns a login id, or 0 with the error written into error (in place) and GetLastError. */
    public static long LoginEx(String ip, int port, String user, String password, int nSpecCap, Object pCapParam,
            NET_DEVICEINFO deviceInfo, Integer error) {
        Recorder r = SimulatedRecorders.find(ip, port);
        int code = 0;
        if (r == null || !r.online) {
            code = NET_LOGIN_ERROR_CONNECT;
        } else {
            synchronized (r) {
                String expected = r.users.get(user);
                if (expected == null) {
                    code = NET_LOGIN_ERROR_USER;
                } else if (!expected.equals(password)) {
                    code = NET_LOGIN_ERROR_PASSWORD;
                }
            }
        }
        setInteger(error, code);
        if (code != 0) {
            fail(code);
            return 0;
        }
        if (deviceInfo != null) {
            deviceInfo.byChanNum = (byte) r.channels;
            deviceInfo.byAlarmInPortNum = (byte) r.alarmIn;
            deviceInfo.byDVRType = DVR_TYPE;
        }
        synchronized (sLogins) {
            long id = sNextLoginId++;
            sLogins.put(id, r);
            return id;
        }
    }

    public static boolean Logout(long lLoginID) {
        synchronized (sLogins) {
            if (sLogins.remove(lLoginID) != null) {
                return true;
            }
        }
        return fail(NET_LOGIN_ERROR_CONNECT);
    }

    /** For the login stand-in: hears when a recorder drops a login. */
    public static void SetDisConnectCallBack(CB_fDisConnect cb) {
        sDisConnect = cb;
    }

    /** The recorder went away: its logins end and the disconnect callback hears each. */
    static void dropLogins(Recorder r) {
        List<Long> dropped = new ArrayList<Long>();
        synchronized (sLogins) {
            for (Map.Entry<Long, Recorder> entry : new ArrayList<Map.Entry<Long, Recorder>>(sLogins.entrySet())) {
                if (entry.getValue() == r) {
                    dropped.add(entry.getKey());
                    sLogins.remove(entry.getKey());
                }
            }
        }
        CB_fDisConnect cb = sDisConnect;
        for (long id : dropped) {
            if (cb != null) {
                cb.invoke(id, r.address, r.port);
            }
        }
    }

    /** The recorder behind a login id; null (and the connect error) when there is none. */
    static Recorder recorder(long lLoginID) {
        Recorder r;
        synchronized (sLogins) {
            r = sLogins.get(lLoginID);
        }
        if (r == null || !r.online) {
            fail(NET_LOGIN_ERROR_CONNECT);
            return null;
        }
        return r;
    }

    /** Sets the last error; returns false for the caller to pass on. */
    static boolean fail(int code) {
        sLastError.set(code);
        return false;
    }

    /** Writes an Integer out-parameter in place, as the native library does. */
    static void setInteger(Integer target, int value) {
        if (target == null) {
            return;
        }
        try {
            Field field = Integer.class.getDeclaredField("value");
            field.setAccessible(true);
            field.setInt(target, value);
        } catch (Exception e) {
            throw new IllegalStateException("Integer out-parameters need --add-opens java.base/java.lang=ALL-UNNAMED", e);
        }
    }
}
