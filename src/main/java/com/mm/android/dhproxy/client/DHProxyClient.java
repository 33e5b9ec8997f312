package com.mm.android.dhproxy.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the relay (proxy) server that TransformManager holds for the China and overseas P2P
 * servers. Only init is reached while p2pType stays 0: it reports whether the relay server answers.
 * No relay port is ever opened, so the port calls report failure.
 */
public class DHProxyClient {
    private boolean mOnline;

    public boolean init(String ip, int port, String key) {
        // Only reachability is tested: the socket is closed as soon as connect returns or fails.
        Socket socket = new Socket();
        try {
            // A 3000 ms timeout bounds the wait; a port outside 0..65535 throws
            // IllegalArgumentException, which is not caught here.
            socket.connect(new InetSocketAddress(ip, port), 3000);
            mOnline = true;
        } catch (IOException e) {
            // A timeout, a refused connection or an unknown host all count as offline.
            mOnline = false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        return mOnline;
    }

    /** The local port forwarded to the device, or -1. */
    public int addPort(String uid, int devicePort, int localPort) {
        return -1;
    }

    /** Below 0 error, 1 connected, 2 relay. */
    public int portStatus(int port) {
        return -1;
    }

    /** 3 when online at the relay server. */
    public int status() {
        // Reflects only the result of the last init call.
        return mOnline ? 3 : 0;
    }

    /** 1 when the device is online. */
    public int query(String uid) {
        return 0;
    }

    public void delPort(int port) {
    }
}
