// Stand-in for the VV P2P tunnel library (com.vveye.T2u). It answers from the simulated recorders'
// settings file (com.company.NetSDK.SimulatedRecorders): a serial number that no recorder has is
// offline, and a port added for an online one is the port that recorder answers on at 127.0.0.1.
package com.vveye;

import com.company.NetSDK.SimulatedRecorders;

import java.util.HashSet;
import java.util.Set;

public class T2u {
    private static boolean sInit;
    private static final Set<Integer> sPorts = new HashSet<Integer>();

    public static synchronized void Init(String server, char port, String key) {
        sInit = true;
    }

    /** 1 when logged in to the P2P server. */
    public static synchronized int Status() {
        return sInit ? 1 : 0;
    }

    /** 1 when the device is online. */
    public static int Query(String uid) {
        return find(uid) != null ? 1 : 0;
    }

    public static void SetPortRange(char minPort, char maxPort) {
    }

    /** The local port forwarded to the device, or -1. */
    public static synchronized int AddPortV3(String uid, String password, String localIp, char devicePort, char localPort) {
        SimulatedRecorders.Recorder recorder = find(uid);
        if (!sInit || recorder == null) {
            return -1;
        }
        sPorts.add(recorder.port);
        return recorder.port;
    }

    /** 1 when the forwarded port is ready. */
    public static synchronized int PortStatus(char port) {
        return sPorts.contains((int) port) ? 1 : -1;
    }

    public static synchronized void DelPort(char port) {
        sPorts.remove((int) port);
    }

    private static SimulatedRecorders.Recorder find(String uid) {
        for (SimulatedRecorders.Recorder recorder : SimulatedRecorders.getRecorders()) {
            if (recorder.serial.length() > 0 && recorder.serial.equalsIgnoreCase(uid)) {
                return recorder;
            }
        }
        return null;
    }
}
