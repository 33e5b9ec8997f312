// Stand-in for the login library (com.mm.pc.loginManager): runs after each real login; a non-zero
// return refuses the device and fails the login with that code.
package com.mm.pc.loginManager;

public interface ILoginHandleStateChangeListener {
    int onDeviceRealLogin(LoginHandle loginHandle);
}
