/*
 * Gives one shared entry point for changing a device password: a caller registers a callback, then
 * each modifyPW call starts a new ModifyPasswordTask that reports its result code to that
 * callback.
 */
package com.mm.buss.account;

import com.mm.android.direct.intelbrasPad.db.Device;

public class AccountModule {
    private static AccountModule mManager = null;

    private AccountCallBack mCallBack = null;

    public static synchronized AccountModule instance() {
        if (mManager == null) {
            mManager = new AccountModule();
        }
        return mManager;
    }

    /**
     * 设置账号相关的回调
     * 
     * @param callBack
     */
    public void setCallback(AccountCallBack callBack) {
        mCallBack = callBack;
    }
    
    /**修改设备密码
     * @param device  要修改密码的设备
     * @param oldPw   旧密码
     * @param newPw   新密码
     */
    public void modifyPW(Device device,String oldPw,String newPw){
        // The callback is captured when the task is built, so a later setCallback call does not
        // redirect a task that has already started.
        ModifyPasswordTask modifyPasswordTask = new ModifyPasswordTask(device, oldPw, newPw, mCallBack);
        modifyPasswordTask.execute();
    }

    /**
     * <账号相关的回调>
     */
    public interface AccountCallBack {
        /**修改设备密码
         * @param result 结果
         */
        public void onModifyPW(int result);
        
    }
}
