// Stand-in for the login library (com.mm.pc.loginManager): hears that a logged-in recorder went away.
package com.mm.pc.loginManager;

public interface IDisconnectEventListener {
    void onDisConnect(long loginId, String ip, int port, int deviceId);
}
