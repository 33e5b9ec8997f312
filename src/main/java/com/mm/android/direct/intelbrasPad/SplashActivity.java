/*
 * Shows a splash image for at least two seconds, then checks connectivity and the optional
 * password before opening MainActivity. A background thread sleeps off the rest of the wait and
 * posts to a handler on the main thread. With no network, a dialog offers the wireless settings
 * (request 117) or going on without a network. If password protection is on, DialogActivity is
 * started for request 115, and only RESULT_OK opens the main screen.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.widget.ImageView;

import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog.OnClickListener;

public class SplashActivity extends Activity{
	
	private static final int GOTO_MAINACTIVITY = 1;
	/**
	 * Minimum splash time in milliseconds, counted from mStartTime set in onCreate.
	 */
	private static final long MIN_WAIT_TIME = 2000;
	
	private long mStartTime = 0;
	
	private ImageView mContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		mContent = (ImageView)findViewById(R.id.splash_content);
		setConfiguration();
		mStartTime = System.currentTimeMillis();
		new initThread().start();
	}
	
	class initThread extends Thread{

		@Override
		public void run() {
			long nowTime = System.currentTimeMillis();
			long costTime = nowTime - mStartTime;
			// For example, if 300 ms have passed since onCreate the thread sleeps 1700 ms. An
			// interrupt ends the wait early.
			if (MIN_WAIT_TIME > costTime) {
				try {
					Thread.sleep(MIN_WAIT_TIME - costTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			// The handler belongs to the main thread, so the dialogs and activity starts run
			// there, not on this thread.
			mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A splash left with Back during the wait goes no further.
			if (GOTO_MAINACTIVITY == msg.what && !isFinishing()) {
				// Check the network connection first
				if(checkNetworkInfo()){
					checkPassword();
				}
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (115 == requestCode) {
			if (RESULT_OK == resultCode) {
				goToMianActivity();
			} else {
				finish();
			}
		} else 	if(requestCode == 117){
			checkPassword();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setConfiguration();
	}

	private void setConfiguration(){
		Display disp = getWindowManager().getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();
		
		// A square display counts as portrait.
		boolean mIsPortrait = width > height ? false : true;
		
		if(mIsPortrait){
			mContent.setBackgroundResource(R.drawable.splash_venrtical);
		}else{
			mContent.setBackgroundResource(R.drawable.splash_horizontal);
		}
	}
	
	// Ask for the password if password protection is on
	private void checkPassword(){
		SharedPreferences setting = getSharedPreferences("dss_password" , 0);
		String password = setting.getString("password" , null);
		int isOpen = setting.getInt("isOpen" , 0);
		// The stored password is passed to DialogActivity with type 8, and the answer comes back
		// through onActivityResult with request 115.
		if(isOpen == 1){
			Intent intent = new Intent();
			intent.putExtra("type", 8);
			intent.putExtra("password", password);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent , 115);
		}else{
			goToMianActivity();
		}
	}
	
	private void goToMianActivity(){
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing means Back from MainActivity does not return to the splash.
		finish();
	}
	
	private boolean checkNetworkInfo() {
		
		boolean isOk = true;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        State mobile = null;
        // Network type 0 (mobile) can have no info, so it is null-checked. CONNECTING counts as
        // available, just like CONNECTED.
        if(conMan.getNetworkInfo(0) != null){
        	mobile = conMan.getNetworkInfo(0).getState();
        }
        State wifi = conMan.getNetworkInfo(1).getState();
        if ((mobile != null && (mobile == State.CONNECTED || mobile == State.CONNECTING) ) || wifi == State.CONNECTED || wifi == State.CONNECTING) {
            return isOk;
        }
        
        isOk = false;
        new MyAlertDialog(this, R.style.myDialogActivity)
        .setTitles(R.string.common_msg_title)
        .setMessage(R.string.common_msg_no_network)
        .setCancelableEx(false)
        .setPositiveButton(R.string.common_confirm, new OnClickListener() {
        	
        	@Override
        	public void onClick(MyAlertDialog dialog, int id) {
        		Intent localIntent = new Intent("android.settings.WIRELESS_SETTINGS");
            	startActivityForResult(localIntent , 117); 
        	}
        })
        .setNegativeButton(R.string.common_cancel, new OnClickListener() {
        	
        	@Override
        	public void onClick(MyAlertDialog dialog, int id) {
        		checkPassword();
        	}
        })
        .show();
        
        // Returns false after showing the dialog. The dialog's buttons carry the flow on from
        // there.
        return isOk;
    }
}
