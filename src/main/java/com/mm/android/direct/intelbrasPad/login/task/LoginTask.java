/*
 * Logs in to one device off the UI thread and hands the outcome to a listener on the UI thread.
 * doInBackground looks the device up by id, gets its login handle from the shared handle manager
 * and, when asked, adds a reference to it. onPostExecute then passes the result code, the handle
 * and the request id to the listener.
 */
package com.mm.android.direct.intelbrasPad.login.task;

import android.os.AsyncTask;

import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

/**
 * 登陆设备的异步任务
 */
public class LoginTask extends AsyncTask<String, Integer, Integer> {
    /**
     * 设备
     */
    private int mDeviceID;
    /**
     * 登陆handle
     */
    private LoginHandle mLoginHandle;
    /**
     * 是否需要增加引用计数
     */
    private boolean mIsAddRef;
    /**
     * 回调接口
     */
    private OnLoginResultListener mListener;

    /**
     * 请求id
     */
    private int mRequestID = -1;

    public LoginTask(int deviceID, boolean isAddRef, int requestID, OnLoginResultListener listener) {
        mDeviceID = deviceID;
        mIsAddRef = isAddRef;
        mRequestID = requestID;
        mListener = listener;
    }

    /**
     * The request id keeps its default of -1 with this constructor.
     */
    public LoginTask(int deviceID, boolean isAddRef, OnLoginResultListener listener) {
        this.mDeviceID = deviceID;
        this.mIsAddRef = isAddRef;
        this.mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // 获取设备实例
        LoginDevice device = DeviceManager.instance().getLoginDeviceById(mDeviceID);
        // 设备为null
        if (device == null) {
            // No device is registered under this id, so the handle stays null and the listener
            // receives null along with this code.
            return 20001;
        }
        // 获取登陆Handle
        mLoginHandle = LoginHandleManager.instance().getLoginHandle(device);
        // 登陆失败
        if (mLoginHandle.getHandle() == 0L) {
            // A zero handle means the login failed; the login result's error code is returned and
            // no reference is added.
            return mLoginHandle.getLoginResult().emErrorCode;
        }
        // 添加引用计数
        if (mIsAddRef) {
            mLoginHandle.addRef();
        }
        // 登陆成功
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mListener) {
            mListener.onLoginResultListener(result, mLoginHandle, mRequestID);
        }
    }

    /**
     * 回调接口
     */
    public interface OnLoginResultListener {
        public void onLoginResultListener(int result, LoginHandle loginHandle, int requestId);
    }

}
