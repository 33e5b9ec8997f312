/*
 * Shows a small name-entry or password dialog whose mode comes from the "type" extra, and hands
 * the outcome back to the caller through setResult. onCreate finds the views in initViews, fills
 * the title and field from intent extras, and then attaches mode-specific listeners to the
 * confirm, cancel or single button. Each name mode checks the trimmed entry for emptiness, runs it
 * through UIUtility.stringFilter, and checks that it is unique against a manager, stopping at the
 * first failure with a toast. On success or cancel, most modes hide the soft keyboard and then set
 * the result and finish 200 ms later through mHandler.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.baseclass.BaseFragmentActivity;
import com.mm.android.direct.intelbrasPad.db.AlarmChannelManager;
import com.mm.android.direct.intelbrasPad.db.EMapManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.editText.ClearEditTex;

public class DialogActivity extends BaseFragmentActivity implements
		OnClickListener {

	private Button confirmBtn;
	private Button cancelBtn;
	private Button singleBtn;
	private View twoBtnView;
	/**
	 * Read once from the "type" extra, defaulting to 0. Zero matches no branch in onCreate, so in
	 * that case no button gets a listener.
	 */
	private int mType;
	/**
	 * Created with the activity on the main thread, so the delayed runnables posted here set the
	 * result and finish on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private TextView mDialogTitle;
	private ClearEditTex mTextName;
	private InputMethodManager mInputManager;
	/**
	 * The name the dialog opened with. Confirm skips the uniqueness check when the entry still
	 * equals it, so saving an unchanged name is not rejected as already existing.
	 */
	private String mPreName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_name);
		mType = getIntent().getIntExtra("type", 0);
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		// Types 1 and 2 edit a view name. Uniqueness is checked by ViewManager.volidateGroupName
		// with argument 1, and the result goes back under "viewname".
		if (mType == 1 || mType == 2) {
			mDialogTitle.setText(R.string.common_name_input);
			final String filename = getIntent().getStringExtra("viewname");
			mTextName.setText(filename);
			// Read back from the field rather than taken from the extra, so a missing extra gives
			// "" instead of null and mPreName.equals in the click handler cannot throw.
			mPreName = mTextName.getText().toString();
			if (!TextUtils.isEmpty(filename)) {
				// Puts the cursor after the existing text so the user can append to it or delete
				// from the end.
				mTextName.setSelection(filename.length());
			}

			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry is trimmed before validation, so "  Lobby " is checked and
					// returned as "Lobby". A blank entry trims to empty and gets the empty-name
					// toast.
					final String viewName = mTextName.getText().toString()
							.trim();
					if (viewName == null || viewName.length() == 0) {
						showToast(getString(R.string.common_name_null));
						return;
					} else if (!UIUtility.stringFilter(viewName)) {
						showToast(getString(R.string.common_name_invalid));
						return;
					} else if (!mPreName.equals(viewName)
							&& !ViewManager.instance().volidateGroupName(
									viewName, 1)) {
						showToast(getString(R.string.common_name_exist));
						return;
					} else {
						// Any failed check above returns early and keeps the dialog open. Here the
						// keyboard is hidden first, and the result is set and the activity
						// finished 200 ms later.
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent data = new Intent();
								data.putExtra("viewname", viewName);
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						}, 200);
						
					}
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		} else if (mType == 3 || mType == 4) {
			// Types 3 and 4 follow the same flow for a group name, but check uniqueness with
			// argument 0 and return the name under "groupname".
			mDialogTitle.setText(R.string.common_name_input);
			final String groupName = getIntent().getStringExtra("groupname");
			mTextName.setText(groupName);
			mPreName = mTextName.getText().toString();
			if (!TextUtils.isEmpty(groupName)) {
				mTextName.setSelection(groupName.length());
			}
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String groupName = mTextName.getText().toString()
							.trim();
					if (groupName == null || groupName.length() == 0) {
						showToast(getString(R.string.common_name_null));
						return;
					} else if (!UIUtility.stringFilter(groupName)) {
						showToast(getString(R.string.common_name_invalid));
						return;
					} else if (!mPreName.equals(groupName)
							&& !ViewManager.instance().volidateGroupName(
									groupName, 0)) {
						showToast(getString(R.string.common_name_exist));
						return;
					} else {
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent data = new Intent();
								data.putExtra("groupname", groupName);
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						}, 200);
						
					}
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		}else if(mType == 5){
			mDialogTitle.setText(R.string.common_name_input);
			final int deviceId = getIntent().getIntExtra("deviceId", 0);
			final int num = getIntent().getIntExtra("channelId", 0);
			String alarmOutChannel = getIntent().getStringExtra("alarmoutName");		
			mPreName = alarmOutChannel;
			mTextName.setText(alarmOutChannel);
			// Overwrites the raw extra assigned just above with the field text, so mPreName is ""
			// rather than null when the extra is missing.
			mPreName = mTextName.getText().toString();
			if (!TextUtils.isEmpty(alarmOutChannel)) {
				mTextName.setSelection(alarmOutChannel.length());
			}
			
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateAlarmOut(v,deviceId,num);
				}
			});
			
			cancelBtn.setOnClickListener(this);
		}else if(mType == 6 || mType == 7){
			// Types 6 and 7 edit an e-map name. The single button replaces the two-button row, and
			// its handler is identical to confirm's. mPreName is not set in this mode; the
			// unchanged-name exemption compares against the intent's "viewname" instead.
			mDialogTitle.setText(R.string.common_name_input);
			final String viewName = getIntent().getStringExtra("viewname");
			mTextName.setText(viewName);
			if (!TextUtils.isEmpty(viewName)) {
				mTextName.setSelection(viewName.length());
			}
			singleBtn.setVisibility(View.VISIBLE);
			twoBtnView.setVisibility(View.GONE);
			singleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String viewName_temp = mTextName.getText().toString()
							.trim();
					if (viewName_temp == null || viewName_temp.length() == 0) {
						showToast(getString(R.string.common_name_null));
						return;
					} else if (!UIUtility.stringFilter(viewName_temp)) {
						showToast(getString(R.string.common_name_invalid));
						return;
					} else if (!EMapManager.instance().volidateEMapName(viewName_temp)
							&& !viewName_temp.equals(viewName)) {
						showToast(getString(R.string.common_name_exist));
						return;
					} else {
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent data = new Intent();
								data.putExtra("viewname", viewName_temp);
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						}, 200);
						
					}
				}
			});
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String viewName_temp = mTextName.getText().toString()
							.trim();
					if (viewName_temp == null || viewName_temp.length() == 0) {
						showToast(getString(R.string.common_name_null));
						return;
					} else if (!UIUtility.stringFilter(viewName_temp)) {
						showToast(getString(R.string.common_name_invalid));
						return;
					} else if (!EMapManager.instance().volidateEMapName(viewName_temp)
							&& !viewName_temp.equals(viewName)) {
						showToast(getString(R.string.common_name_exist));
						return;
					} else {
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent data = new Intent();
								data.putExtra("viewname", viewName_temp);
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						}, 200);
						
					}
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		}else if(mType == 8){
			// Type 8 hides the name field and shows a password field. Confirm compares the
			// untrimmed entry with the "password" extra exactly. If that extra is absent,
			// equals(null) is false, so every entry shows the error toast.
			mTextName.setVisibility(View.GONE);
			mDialogTitle.setText(R.string.RC_account_enter_password);
			final ClearEditTex passText = (ClearEditTex)findViewById(R.id.enter_password_edit);
			passText.setVisibility(View.VISIBLE);
			passText.setHint(getString(R.string.RC_account_enter_password));
			final String password = getIntent().getStringExtra("password");
			final String pushMsg = getIntent().getStringExtra("msg");
			final int pushType = getIntent().getIntExtra("pushType", 0);
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String nPassword = passText.getText().toString();
					if(nPassword == null || !nPassword.equals(password)){
						showToast(getString(R.string.login_psw_error));
					}else{
						// On a match the activity returns the "msg" and "pushType" extras with
						// RESULT_OK and finishes at once, without the 200 ms delay the other modes
						// use.
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						Intent data = new Intent();
						data.putExtra("msg", pushMsg);
						data.putExtra("pushType", pushType);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			});
			
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here means the dialog never survives leaving the foreground. Whatever result
		// was set by then, RESULT_CANCELED if none, goes back to the caller.
		finish();
	}
	
	private void initViews() {
		mDialogTitle = (TextView) findViewById(R.id.dialog_text);
		mTextName = (ClearEditTex) findViewById(R.id.groupname_edit);
		confirmBtn = (Button) findViewById(R.id.group_confirm);
		cancelBtn = (Button) findViewById(R.id.group_cancel);
		singleBtn = (Button) findViewById(R.id.single_bt);
		twoBtnView = findViewById(R.id.two_bt_layout);
	}
	
	/**
	 * Validation and saving both happen inside validAlarmName. On success the activity returns the
	 * custom result code 108 with no data, after the same 200 ms delay.
	 */
	private void updateAlarmOut(View view,int did,int num){
		String alarmOutName = mTextName.getText().toString().trim();
		if (!validAlarmName(alarmOutName,did,num)) {
			return;
		}
		mInputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(108);
				finish();
			}
		}, 200);	
	}
	
	/**
	 * The checks run in a fixed order: empty, then stringFilter, then existence. The third check
	 * runs only when the name differs from mPreName, and that check is also where the rename is
	 * written.
	 */
	private boolean validAlarmName(String name,int did,int num) {
		if (name == null || name.length() == 0) {
			UIUtility.showToast(DialogActivity.this,
					R.string.remote_chn_chn_name_null);
			return false;
		} else if (!UIUtility.stringFilter(name)) {
			UIUtility.showToast(DialogActivity.this,
					R.string.common_name_invalid);
			return false;
		} else if (!name.equals(mPreName)
				&& !updateAlarmName(name,did,num)) {
			UIUtility.showToast(DialogActivity.this,
					R.string.common_name_exist);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Treats nameExist returning true as acceptance and immediately renames channel num of device
	 * did through AlarmChannelManager. On false nothing is written and the caller shows the "name
	 * exists" toast.
	 */
	private boolean updateAlarmName(String name,int did,int num) {
		boolean vaild = AlarmChannelManager.instance().nameExist(
				did, name);
		if (vaild) {
			AlarmChannelManager.instance().updateChannelName(name,
					did, num);
		}
		return vaild;
	}

	/**
	 * Only type 5 registers this as a listener, and only on the cancel button. Any other id falls
	 * to default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_cancel:
			mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}, 200);
			
			break;

		default:
			break;
		}
		
	}
}
