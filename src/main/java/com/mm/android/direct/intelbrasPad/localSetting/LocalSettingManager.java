/*
 * Keeps one shared instance that reads and writes local settings in two SharedPreferences stores.
 * One store holds general config: PTZ step, capture mode, push duration and pre-playback time. The
 * other holds the password-protection flag and the password. The stores are taken from the first
 * instance() call; later calls return the same object and ignore their arguments until destroy()
 * clears it. Each getter falls back to its built-in default when its store is null or lacks the
 * key. Each setter writes one key and commits, or does nothing when its store is null.
 */
package com.mm.android.direct.intelbrasPad.localSetting;

import android.content.SharedPreferences;

public class LocalSettingManager {
	/**
	 * Created on the first instance() call and reset to null by destroy().
	 */
	private static LocalSettingManager mManager;
	private SharedPreferences mConfigSharedPreferences;
	private SharedPreferences mPsdSharedPreferences;
	/**
	 * A caller passing freshly opened stores gets the existing manager if one is already built, so
	 * those stores are then unused.
	 */
	public static LocalSettingManager instance(SharedPreferences configSharePreferences ,SharedPreferences psdSharePreferences){
		if(mManager==null){
			mManager= new LocalSettingManager(configSharePreferences,psdSharePreferences);
		}
		return mManager;
	}
	
	/**
	 * After this, the next instance() call builds a new manager from whatever stores it is given.
	 */
	public static void destroy(){
		if(mManager!=null){
			mManager=null;
		}
	}
	
	private LocalSettingManager(SharedPreferences configSharePreferences ,SharedPreferences psdSharePreferences){
		mConfigSharedPreferences = configSharePreferences;
		mPsdSharedPreferences=psdSharePreferences;
	}
	
	/**
	 * @return int
	 * @function 获取ptz转动速度
	 * */
	public int getPTZStep(){
		// The same default 5 covers both a null store and an unset "ptz" key, so a caller cannot
		// tell the two apart.
		int step =5;
		if(mConfigSharedPreferences!=null){
			step = mConfigSharedPreferences.getInt("ptz", 5);
		}
		return step;
	}
	
	/**
	 * @return int
	 * @function 获取预览上抓拍方式
	 * */
	public int getCaptureMode(){
		int mode =0;
		if(mConfigSharedPreferences!=null){
			mode = mConfigSharedPreferences.getInt("captureMode", 0);
		}
		return mode;
	}
	
	/**
	 * @return int
	 * @function 获取推送持续时间
	 * */
	public int getPushDuration(){
		int duration =1;
		if(mConfigSharedPreferences!=null){
			duration = mConfigSharedPreferences.getInt("pushDuration", 1);
		}
		return duration;
	}

	/**
	 * @return int
	 * @function 实时回放时间
	 * */
	public int getRealTime(){
		int playbackTime =5;
		if(mConfigSharedPreferences!=null){
			playbackTime = mConfigSharedPreferences.getInt("prePlaybackTime", 5);
		}
		return playbackTime;
	}
	/**
	 * @return int
	 * @function 是否打开密码保护
	 * */
	public int  getProtection(){
		// Callers in this package treat only the value 1 as protection on; 0 is the default.
		int isOpen =0;
		if(mPsdSharedPreferences!=null){
			isOpen = mPsdSharedPreferences.getInt("isOpen", 0);
		}
		return isOpen;
	}
	/**
	 * @return String
	 * @function 获取密码
	 * */
	public String getPassword(){
		// null means no password has ever been saved, which the protection screen uses to choose
		// between creating and checking one.
		String psd = null;
		if(mPsdSharedPreferences!=null){
			psd =mPsdSharedPreferences.getString("password", null);
		}
		return psd;
	}
	
	/**
	 * @function 设置ptz转动速度
	 * */
	public void setPTZStep(int mPTZStep){
		if(mConfigSharedPreferences!=null){
			SharedPreferences.Editor editor =mConfigSharedPreferences.edit();
			editor.putInt("ptz", mPTZStep);
			// commit writes synchronously before returning, so a following getter reads the new
			// value; the returned success flag is not checked.
			editor.commit();
		}
	}
	
	/**
	 * @function 设置预览上抓拍方式
	 * */
	public void setCaptureMode(int mCaptureMode){
		if(mConfigSharedPreferences!=null){
			SharedPreferences.Editor editor =mConfigSharedPreferences.edit();
			editor.putInt("captureMode", mCaptureMode);
			editor.commit();
		}
	}
	
	/**
	 * @function 设置推送持续时间
	 * */
	public void setPushDuration(int mPushDuration){
		if(mConfigSharedPreferences!=null){
			SharedPreferences.Editor editor =mConfigSharedPreferences.edit();
			editor.putInt("pushDuration", mPushDuration);
			editor.commit();
		}
	}
	
	/**
	 * @function 设置实时回放时间
	 * */
	public void setRealTime(int mRealTime){
		if(mConfigSharedPreferences!=null){
			SharedPreferences.Editor editor =mConfigSharedPreferences.edit();
			editor.putInt("prePlaybackTime", mRealTime);
			editor.commit();
		}
	}
	
	/**
	 * @function 设置是否打开密码保护
	 * */
	public void setProtection(int mProtection){
		if(mPsdSharedPreferences!=null){
			SharedPreferences.Editor editor =mPsdSharedPreferences.edit();
			editor.putInt("isOpen", mProtection);
			editor.commit();
		}
	}
	
	/**
	 * @function 修改密码
	 * */
	public void setPassword(String password){
		if(mPsdSharedPreferences!=null){
			SharedPreferences.Editor editor =mPsdSharedPreferences.edit();
			editor.putString("password", password);
			editor.commit();
		}
	}

}
