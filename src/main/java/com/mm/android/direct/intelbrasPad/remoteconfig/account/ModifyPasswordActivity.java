/*
 * Screen that changes the login password of one stored device on the device itself. onCreate reads
 * the device id from the launching intent and loads the device record, then builds the title bar
 * and three password fields. The save button runs modifyPassword, which checks the fields and
 * starts AccountModule.modifyPW. The result comes back through onModifyPW, because onResume
 * registers this activity as the AccountModule callback. On success the stored record gets the new
 * password, the fields are cleared and the device is logged out; the back key and back button both
 * leave through exit.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.buss.account.AccountModule;
import com.mm.pc.loginManager.LoginHandleManager;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordActivity extends BaseActivity implements AccountModule.AccountCallBack
{		
	/**
	 * Device record looked up by mDeviceId; it may be null, so modifyPassword checks it before
	 * sending anything.
	 */
	private Device mLocalDevice = null;
	/**
	 * Id from the "deviceId" intent extra, or -1 when the extra is absent; onModifyPW uses it to
	 * reload the record after saving.
	 */
	private int mDeviceId = -1;
	private EditText mOldEdit;
	private EditText mNewEdit;
	private EditText mConfirmEdit;
	/**
	 * Built along with the activity, so it is bound to the main thread's looper and refrashUI's
	 * posts run there.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		startUP();
		
		setContentView(R.layout.modify_password);
		
		initUI();
		
		IntentFilter filter = new IntentFilter();

		filter.addAction("disconnect");
	}
	
	@Override
	protected void onDestroy()
	{
		clear();
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		AccountModule.instance().setCallback(this);
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The back key is consumed and routed through exit, so the progress dialog is dismissed
		// and the back slide animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	private void startUP()
	{
		UIUtility.checkInit(this);
		
		Intent intent = getIntent();
		mDeviceId = intent.getIntExtra("deviceId", -1);
		getLocalDevice(mDeviceId);

	}	
	
	private void clear()
	{
		hindProgressDialog();
	}
	
	private void exit()
	{
		clear();
		this.finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}	
	
	private void initUI()
	{
		TextView tvTitle = (TextView) findViewById(R.id.title_center);
		tvTitle.setText(R.string.remote_type_account_pwd_modify);
		
		ImageView btnBack = (ImageView)findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				exit();	
			}
		});
		
		ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				modifyPassword();
			}
		});

		
		mOldEdit = (EditText) findViewById(R.id.password_old_text);
		mNewEdit = (EditText) findViewById(R.id.password_new_text);
		mConfirmEdit = (EditText) findViewById(R.id.password_confirm_text);
		mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Leaving the confirm field removes any length or mismatch error shown on it.
				if (!hasFocus)
				{
					mConfirmEdit.setError(null);
				}				
			}
		});
	}
	
	private void getLocalDevice(int id)
	{
		mLocalDevice = DeviceManager.instance().getDeviceByID(id);
	}
	
	private void modifyPassword()
	{
		String pw_invalid = getString(R.string.dev_msg_password_invalid);
		
		// Any "32" in the message text becomes "16", so the message matches the 16-byte check in
		// checkPasswordLen.
		pw_invalid = pw_invalid.replace("32", "16");
		
		String newPd = mNewEdit.getText().toString().trim();
		String conPd = mConfirmEdit.getText().toString().trim();
		
		// Checks run in order: old, new, confirm, then match. Only the first failure is flagged
		// and focused, and nothing is sent.
		if (!checkPasswordLen(mOldEdit.getText().toString().trim()))
		{
			mOldEdit.setError(pw_invalid);
			mOldEdit.requestFocus();
		}
		else if (!checkPasswordLen(mNewEdit.getText().toString().trim()))
		{
			mNewEdit.setError(pw_invalid);
			mNewEdit.requestFocus();
		}
		else if (!checkPasswordLen(mConfirmEdit.getText().toString().trim()))
		{
			mConfirmEdit.setError(pw_invalid);
			mConfirmEdit.requestFocus();
		}
		else if (!newPd.equals(conPd))
		{
			mConfirmEdit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			mConfirmEdit.requestFocus();
		}
		else
		{	
			// Hides any earlier progress dialog before showing a new one or the error dialog.
			hindProgressDialog();
			
			if ((null) == mLocalDevice)
			{
				// With no device record the request cannot be sent; confirming this dialog closes
				// the screen.
				showMyDialog(R.string.common_msg_connect_timeout, true);
			}
			else
			{
				showProgressDialog(false, getString(R.string.common_msg_wait));
				// Runs asynchronously; the outcome arrives in onModifyPW, which hides the progress
				// dialog shown here.
				AccountModule.instance().modifyPW(mLocalDevice, mOldEdit.getText().toString().trim(), newPd);
			}
		}
	}
	
	/**
	 * True when the UTF-8 form is at most 16 bytes. For example, 16 ASCII letters pass, but six
	 * 3-byte characters (18 bytes) fail. An empty string passes, and an encoding error gives
	 * false.
	 */
	private boolean checkPasswordLen(String sPassword)
	{
		boolean bRet = false;
		
		try
		{
			byte[] nPsdBuffer = sPassword.getBytes("utf-8");
			if (nPsdBuffer.length <= 16)
			{
				bRet = true;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	private void showMyDialog(final int nStringID, final boolean bIsExit)
	{
      runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				// No dialog is shown once the activity is finishing; exceptions from building or
				// showing it are only logged.
				if(!isFinishing()) 
				{
					try 
					{
						new AlertDialog.Builder(ModifyPasswordActivity.this)
						.setTitle(R.string.common_msg_title)
						.setMessage(nStringID)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										if (bIsExit)
										{
											exit();
										}
									}
								}).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	private void refrashUI()
	{
		// Clearing is posted through mHandler, so it runs on the main thread whatever thread calls
		// onModifyPW.
		mHandler.post(new Runnable() {
			
			@Override
			public void run()
			{
				mOldEdit.setText("");
				mNewEdit.setText("");
				mConfirmEdit.setText("");
			}
		});
	}
	
	@Override
	public void onModifyPW(int nErrorID)
	{
		hindProgressDialog();
		// 0 means success; any other code is turned into a message by ErrorHelper.
		if (0 == nErrorID)			
		{			
			// The new password is read here, before refrashUI's posted clear runs. It is saved to
			// the local record, and the record is then reloaded by id so mLocalDevice matches what
			// DeviceManager stores.
			mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
			DeviceManager.instance().updateDevice(mLocalDevice);
			getLocalDevice(mDeviceId);
			refrashUI();
			// Logs out the device using the id of the reloaded record.
			LoginHandleManager.instance().logoutDeviceById(mLocalDevice.getId());
			showToast(R.string.common_msg_pwd_modify_success);
		}			
		else
		{
			showToast(ErrorHelper.getError(nErrorID, this));
		}
	}
	
}
