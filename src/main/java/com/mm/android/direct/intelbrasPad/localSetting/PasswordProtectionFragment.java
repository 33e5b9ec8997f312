/*
 * Runs the password-protection screen: a switch that turns protection on or off, and a button that
 * changes the password. Both actions drive one reusable InPutDialog. State is read and written
 * through LocalSettingManager, built from the dss_config and dss_password stores. Turning
 * protection on with no stored password opens a create-password dialog; otherwise the current
 * password must be entered first. The modify button checks the current password, then reuses the
 * still-open dialog to take and confirm a new one. Each accepted flag change updates the switch
 * and the modify row and sends event 36 to the activity.
 */
package com.mm.android.direct.intelbrasPad.localSetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.localSetting.InPutDialog.OnConfirmListener;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;

public class PasswordProtectionFragment extends BaseFragment implements OnClickListener {
	private ImageView mSwitchBtn;
	private View mModifyPsdBtn;
	private View mModifyPsdLayout;
	private InPutDialog mDialog;
	private LocalSettingManager mLocalSettingManager;
	private SharedPreferences mConfigSharedPreferences;
	private SharedPreferences mPsdSharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resizes the window when the soft keyboard opens, instead of letting the keyboard cover
		// the content.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view = inflater.inflate(R.layout.localsetting_protection_fragment_layout, container, false);
		// initData must run before initViewElement, which reads the protection flag through
		// mLocalSettingManager.
		initData();
		initViewElement(view);
		return view;
	}
	
	private void initData() {
		mConfigSharedPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		mPsdSharedPreferences =getActivity().getSharedPreferences("dss_password", Context.MODE_PRIVATE);
		mLocalSettingManager=LocalSettingManager.instance(mConfigSharedPreferences,mPsdSharedPreferences);	
	}
	
	private void initViewElement(View view) {
		CommonTitle title = (CommonTitle)view.findViewById(R.id.common_title);
		title.setTitleText(getString(R.string.local_cfg_pwd_protect));
		title.setLeftVisibility(View.INVISIBLE);
		
		mSwitchBtn =(ImageView)view.findViewById(R.id.localconfig_protection_switch);
		mModifyPsdLayout = view.findViewById(R.id.localconfig_modifypwd_layout);
		mModifyPsdBtn = view.findViewById(R.id.localconfig_modifypwd_btn);
		// One dialog serves the create, check and modify flows. Each flow rewrites the title,
		// field visibility, hints and confirm listener before use.
		mDialog = new InPutDialog(getActivity(), R.style.myDialogActivity);
		// Any dismissal clears the typed text and hides the keyboard, so the next flow starts with
		// empty fields.
		mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog.clearEditText();
				hindSoftKeyboard();
			}
		});
		mSwitchBtn.setOnClickListener(this);
		mModifyPsdBtn.setOnClickListener(this);
		// Only a stored 1 counts as enabled; any other value shows the switch off and hides the
		// modify row.
		if(mLocalSettingManager.getProtection()==1){
			mSwitchBtn.setSelected(true);
			mModifyPsdLayout.setVisibility(View.VISIBLE);
		}else{
			mSwitchBtn.setSelected(false);
			mModifyPsdLayout.setVisibility(View.GONE);
		}
	}	

	private void onSwitchBtnClick() {
		// A selected switch means protection is on, so turning it off requires the current
		// password and then writes 0.
		if(mSwitchBtn.isSelected()){
			checkPsd(false,0);
		}else{
			if(mLocalSettingManager.getPassword()==null){
				creatPsd();
			}else{
				checkPsd(false,1);
			}
		}
	}
	
	private void creatPsd(){
		mDialog.setTitle(getString(R.string.psd_protection_creat_psd));
		mDialog.setFirstEditVisibility(View.VISIBLE);
		mDialog.setFirstEditHint(getString(R.string.psd_protection_enter_new_psd));
		mDialog.setSecondEditVisibility(View.VISIBLE);
		mDialog.setSecondEditHint(getString(R.string.psd_protection_confirm_psd));
		mDialog.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirmListener() {
				// An empty first field is rejected, and the second field must equal it. The
				// password is saved and the flag set to 1 only together. The dialog stays open
				// after a toast, so the user can retry.
				if(mDialog.getFirstEditTextStr()==null||mDialog.getFirstEditTextStr().length()==0){
					showToast(R.string.psd_protection_new_psd_not_null);
				}else{
					if(!mDialog.getFirstEditTextStr().equals(mDialog.getSecondEditTextStr())){
						showToast(R.string.common_msg_pwd_modify_dif_pwd);
					}else{
						mLocalSettingManager.setPassword(mDialog.getFirstEditTextStr());
						updateProtection(1);							
						mDialog.dismiss();
					}
				}				
			}
		});
		mDialog.show();
	}
	
	
	private void checkPsd(final boolean isModify,final int protection){
		mDialog.setTitle(getString(R.string.psd_protection_enter_psd));
		mDialog.setFirstEditVisibility(View.VISIBLE);
		mDialog.setFirstEditHint(getString(R.string.RC_account_enter_password));
		mDialog.setSecondEditVisibility(View.GONE);
		mDialog.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirmListener() {
				// A wrong password only shows a toast and leaves the dialog open. On a match, the
				// modify flow switches the same dialog to new-password mode; otherwise the flag is
				// written and the dialog closed.
				if(mDialog.getFirstEditTextStr().equals(mLocalSettingManager.getPassword())){
					if(isModify){
						modifyPsd();
					}else{
						updateProtection(protection);
						mDialog.dismiss();
					}
				}else{
					showToast(R.string.login_psw_error);
				}				
			}
		});
		mDialog.show();
	}
	
	private void modifyPsd(){
		// The dialog is still showing here, so the dismiss listener has not cleared the old
		// password text; this call does it.
		mDialog.clearEditText();
		mDialog.setTitle(getString(R.string.local_cfg_modify_pwd));
		mDialog.setFirstEditVisibility(View.VISIBLE);
		mDialog.setFirstEditHint(getString(R.string.psd_protection_enter_new_psd));
		mDialog.setSecondEditVisibility(View.VISIBLE);
		mDialog.setSecondEditHint(getString(R.string.psd_protection_confirm_psd));
		// Unlike creation, a confirmed entry only replaces the password and leaves the protection
		// flag as it is.
		mDialog.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirmListener() {
				if(mDialog.getFirstEditTextStr()==null||mDialog.getFirstEditTextStr().length()==0){
					showToast(R.string.psd_protection_new_psd_not_null);
				}else{
					if(!mDialog.getFirstEditTextStr().equals(mDialog.getSecondEditTextStr())){
						showToast(R.string.common_msg_pwd_modify_dif_pwd);
					}else{
						mLocalSettingManager.setPassword(mDialog.getFirstEditTextStr());
						mDialog.dismiss();						
					}
				}				
			}
		});
	}
	
	
	private void onModifyBtnClick() {
		// The protection argument 1 is not used on this path, because isModify sends the check
		// straight to modifyPsd.
		checkPsd(true,1);
	}
	private void updateProtection(int protrction){
		// The flag is saved before the UI changes. 0 turns the switch off and hides the modify
		// row; any other value turns it on and shows the row.
		mLocalSettingManager.setProtection(protrction);
		if(protrction==0){
			mSwitchBtn.setSelected(false);
			mModifyPsdLayout.setVisibility(View.GONE);
		}else{
			mSwitchBtn.setSelected(true);
			mModifyPsdLayout.setVisibility(View.VISIBLE);
		}
		Bundle bundle = new Bundle();
		// The new flag reaches the activity under the key "position".
		bundle.putInt("position", protrction);
		// notify the activity that the protection state changed
		sendToActivity(36, bundle,
				R.id.main_fragment);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.localconfig_protection_switch:
			onSwitchBtnClick();
			break;
		case R.id.localconfig_modifypwd_btn:
			onModifyBtnClick();
		    break;
		default:
			break;
		}
	}
	
	/**
	 * This screen reacts to no incoming events.
	 */
	@Override
	public void handleMessege(int eventId, Bundle bundle){
		
	}

}
