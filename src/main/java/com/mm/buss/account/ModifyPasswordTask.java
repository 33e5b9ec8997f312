/*
 * Changes a logged-in device's password in the background and hands back an integer result: 0 on
 * success, otherwise the login error code or the SDK's last error. The task looks up the device's
 * current login handle, fills the old user record with the user name and old password and the new
 * record with only the new password, then calls the SDK once. onPostExecute passes the result to
 * the callback given at construction.
 */
package com.mm.buss.account;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_EX;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.StringUtility;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class ModifyPasswordTask extends AsyncTask<String, Integer, Integer>{
    
    private AccountModule.AccountCallBack mCallBack;
    private Device mLoginDevice;
    private String mOldPassword;
    private String mNewPassword;
    
    public ModifyPasswordTask(Device device, String oldPassword, String newPassword,
            AccountModule.AccountCallBack callBack) {
        this.mLoginDevice = device;
        this.mOldPassword = oldPassword;
        this.mNewPassword = newPassword;
        this.mCallBack = callBack;
    }

    @SuppressLint("UseValueOf")
    @Override
    protected Integer doInBackground(String... params) {

            // The device is looked up again by id through DeviceManager, and its login handle
            // comes from LoginHandleManager, not from the Device object passed in.
            LoginHandle mLoginHandle = LoginHandleManager.instance().getLoginHandle(
                    DeviceManager.instance().getLoginDeviceById(mLoginDevice.getId()));
            long loginID = mLoginHandle.getHandle();

            // A handle of 0 is treated as a failed login: the stored login result's error code is
            // returned, and no password change is attempted.
            if(loginID==0){
                return mLoginHandle.getLoginResult().emErrorCode;
            }
            
                USER_INFO_EX stuOldUserInfo = new USER_INFO_EX();
                USER_INFO_EX stuNewUserInfo = new USER_INFO_EX();

                char[] oldPassWord = StringUtility.StringToCharArray(mOldPassword, "UTF-8");
                char[] newPassWord = StringUtility.StringToCharArray(mNewPassword, "UTF-8");

                stuOldUserInfo.name =  StringUtility.StringToCharArray(mLoginDevice.getUserName(), "UTF-8");
                stuOldUserInfo.passWord = oldPassWord;

                stuNewUserInfo.passWord = newPassWord;

                // 6: edit password operation
                boolean b = INetSDK.OperateUserInfoEx(loginID,
                        6,
                            stuNewUserInfo,
                            stuOldUserInfo,
                            5000);
                // On failure the SDK's last error is read straight after the call, within the same
                // doInBackground run.
                return new Integer(b ? 0 : INetSDK.GetLastError());
    }
    
    
    
    @Override
    protected void onPostExecute(Integer result) {
        // With a null callback the result is dropped.
        if (mCallBack != null) {
            mCallBack.onModifyPW(result);
        }
    }

    public interface ModifyPWListener {
        public void onModifyPW(int result);
    }
    
}
