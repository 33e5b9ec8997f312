// Stand-in for the login library (com.mm.pc.loginManager): one device login, reference counted.
package com.mm.pc.loginManager;

public class LoginHandle {
    private final int mDeviceId;
    private final long mHandle;
    private final LoginResult mLoginResult;
    final String mIp;
    final int mPort;
    private int mRefCount;
    private long mNoRefSince = System.currentTimeMillis();

    LoginHandle(int deviceId, long handle, LoginResult loginResult, String ip, int port) {
        mDeviceId = deviceId;
        mHandle = handle;
        mLoginResult = loginResult;
        mIp = ip;
        mPort = port;
    }

    /** 0 when the login failed. */
    public long getHandle() {
        return mHandle;
    }

    public int getDeviceID() {
        return mDeviceId;
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }

    public synchronized int getRefCount() {
        return mRefCount;
    }

    public synchronized void addRef() {
        mRefCount++;
    }

    synchronized void release() {
        if (mRefCount > 0 && --mRefCount == 0) {
            mNoRefSince = System.currentTimeMillis();
        }
    }

    synchronized boolean unreferencedFor(long ms) {
        return mRefCount == 0 && System.currentTimeMillis() - mNoRefSince >= ms;
    }
}
