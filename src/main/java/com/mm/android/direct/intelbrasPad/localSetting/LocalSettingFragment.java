/*
 * A local settings screen. It loads two preference files into LocalSettingManager, builds a list
 * of option items for each setting with the stored choice marked, and shows the current values in
 * its rows. Tapping a row replaces the right_fragment pane with a CommonSpinnerFragment tagged
 * with an event id, or with the password protection or simulated push fragment. The chosen
 * position comes back through handleMessege under the same event id, which updates the row text
 * and saves the value through the manager.
 */
package com.mm.android.direct.intelbrasPad.localSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerItem;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;

public class LocalSettingFragment extends BaseFragment implements View.OnClickListener{
	   
    private View mPTZStepLayout;
    private TextView mPTZStepText ;
    private View mCaptureModeLayout;
    private TextView mCaptureModeText;
    private View mPushDurationLayout;
    private TextView mPushDurationText;
    private View mRealtimeLayout;
    private TextView mRealtimeText;
    private View mProtectionLayout;
    private TextView mProtectionText;
    private View mSimlutePushLayout;
    
    private SharedPreferences mConfigSharedPreferences;
    private SharedPreferences mPsdSharedPreferences;
    
    private LocalSettingManager mLocalSettingManager;
    
    private List<SpinnerItem> mPTZStepItems = new ArrayList<SpinnerItem>();
    private List<SpinnerItem> mCaptureItems = new ArrayList<SpinnerItem>();
    private List<SpinnerItem> mPushDurationItems = new ArrayList<SpinnerItem>();
    private List<SpinnerItem> mRealTimeItems = new ArrayList<SpinnerItem>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.localsetting_fragment_layout, container, false);
        
        // Lists must be built before initViewElement, which reads their titles for the current
        // values.
        initDate();
        
        initViewElement(view);
        
        // On a fresh start, the PTZ step list opens in the right pane. After recreation it is not
        // reopened, so the pane the fragment manager restored is not replaced.
        if(savedInstanceState == null) {
			goToSpinner(mPTZStepItems ,getString(R.string.local_cfg_ptz_step), 32);
        }
        return view;
    }
    
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    private void initDate()
    {
    	// Configuration values and password values live in separate private preference files. Both
    	// go to LocalSettingManager.instance.
    	mConfigSharedPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE); 
    	mPsdSharedPreferences = getActivity().getSharedPreferences("dss_password", Context.MODE_PRIVATE);
    	
    	mLocalSettingManager = LocalSettingManager.instance(mConfigSharedPreferences, mPsdSharedPreferences);
    	
    	//PTZ步长
    	for(int i = 0; i < 8 ; i++) {
    		// Eight steps titled "1" to "8" at indexes 0 to 7. The stored step is 1-based, so step
    		// 3 checks the item at index 2.
    		SpinnerItem item = new SpinnerItem(String.valueOf(i + 1), i);
    		if(mLocalSettingManager.getPTZStep() == (i + 1)) {
    			item.isChecked = true;
    		}
    		mPTZStepItems.add(item);
    	}
    	
    	//抓拍模式
    	String[] captureStrs = getResources().getStringArray(R.array.local_cfg_capture_mode);
    	// For capture mode, push duration and pre-playback, the stored value is the item index
    	// itself, and the item count comes from the string array.
    	for(int i = 0; i < captureStrs.length ; i++) {
    		SpinnerItem item = new SpinnerItem(captureStrs[i], i);
    		if(mLocalSettingManager.getCaptureMode() == i) {
    			item.isChecked = true;
    		}
    		mCaptureItems.add(item);
    	}
    	
    	//推送时长
    	String[] pushDurationStrs = getResources().getStringArray(R.array.local_cfg_push_time);
    	for(int i = 0; i < pushDurationStrs.length ; i++) {
    		SpinnerItem item = new SpinnerItem(pushDurationStrs[i], i);
    		if(mLocalSettingManager.getPushDuration() == i) {
    			item.isChecked = true;
    		}
    		mPushDurationItems.add(item);
    	}
    	
    	//预播放时长
    	String[] realTimeStrs = getResources().getStringArray(R.array.local_cfg_preplayback_time);
    	for(int i = 0; i < realTimeStrs.length ; i++) {
    		SpinnerItem item = new SpinnerItem(realTimeStrs[i], i);
    		if(mLocalSettingManager.getRealTime() == i) {
    			item.isChecked = true;
    		}
    		mRealTimeItems.add(item);
    	}
    }
    
    private void initViewElement(View view) {
    	mPTZStepLayout = view.findViewById(R.id.localconfig_ptzstep_btn);
    	mPTZStepText = (TextView) mPTZStepLayout.findViewById(R.id.item_content);
    	
    	mCaptureModeLayout = view.findViewById(R.id.localconfig_capturemode_btn);
    	mCaptureModeText = (TextView) mCaptureModeLayout.findViewById(R.id.item_content);
    	
    	mPushDurationLayout = view.findViewById(R.id.localconfig_pushduration_btn);
    	mPushDurationText = (TextView) mPushDurationLayout.findViewById(R.id.item_content);
    	
    	mRealtimeLayout = view.findViewById(R.id.localconfig_realtime_btn);
    	mRealtimeText = (TextView) mRealtimeLayout.findViewById(R.id.item_content);
    	
    	mProtectionLayout = view.findViewById(R.id.localconfig_protection_btn);
    	mProtectionText = (TextView) mProtectionLayout.findViewById(R.id.item_content);
    	
    	mSimlutePushLayout = view.findViewById(R.id.localconfig_simulatepush_btn);
    	
    	((ImageView)mPTZStepLayout.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.localsetting_fun_ptz);
    	TextView ptzTitle = (TextView) mPTZStepLayout.findViewById(R.id.item_title);
    	ptzTitle.setText(getString(R.string.local_cfg_ptz_step));
    	
    	((ImageView)mCaptureModeLayout.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.localsetting_fun_capture);
    	TextView captureTitle = (TextView) mCaptureModeLayout.findViewById(R.id.item_title);
    	captureTitle.setText(getString(R.string.local_cfg_snapshot_mode));
    	
    	((ImageView)mPushDurationLayout.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.localsetting_fun_push);
    	TextView pushTitle = (TextView) mPushDurationLayout.findViewById(R.id.item_title);
    	pushTitle.setText(getString(R.string.local_cfg_push_time));
    	
    	((ImageView)mRealtimeLayout.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.localsetting_fun_realtime);
    	TextView realTitle = (TextView) mRealtimeLayout.findViewById(R.id.item_title);
    	realTitle.setText(getString(R.string.local_cfg_preplayback_time));
    	
    	((ImageView)mProtectionLayout.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.localsetting_fun_protection);
    	TextView protectionTitle = (TextView) mProtectionLayout.findViewById(R.id.item_title);
    	protectionTitle.setText(getString(R.string.local_cfg_pwd_protect));
    	
    	((ImageView)mSimlutePushLayout.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.localsetting_fun_push);
    	TextView SimlutePushTitle = (TextView) mSimlutePushLayout.findViewById(R.id.item_title);
    	SimlutePushTitle.setText("模拟推送");
    	
    	mPTZStepLayout.setOnClickListener(this);
    	mCaptureModeLayout.setOnClickListener(this);
    	mPushDurationLayout.setOnClickListener(this);
    	mRealtimeLayout.setOnClickListener(this);
    	mProtectionLayout.setOnClickListener(this);
    	mSimlutePushLayout.setOnClickListener(this);
    	
    	// Each stored value indexes its list directly; the PTZ step subtracts 1. A PTZ step of 8
    	// reads index 7, so stored values must stay inside the list ranges.
    	mPTZStepText.setText(mPTZStepItems.get(mLocalSettingManager.getPTZStep() - 1).title);
    	mCaptureModeText.setText(mCaptureItems.get(mLocalSettingManager.getCaptureMode()).title);
    	mPushDurationText.setText(mPushDurationItems.get(mLocalSettingManager.getPushDuration()).title);
    	mRealtimeText.setText(mRealTimeItems.get(mLocalSettingManager.getRealTime()).title);
    	// Protection 0 shows "close"; any other value shows "open".
    	if(mLocalSettingManager.getProtection() == 0) {
    		mProtectionText.setText(getString(R.string.local_cfg_close));
    	}else {
    		mProtectionText.setText(getString(R.string.local_cfg_open));
    	}
    	
    	// The push duration row is shown only when the version string is exactly "plus".
    	if(!UIUtility.getVersion(getActivity().getApplicationContext()).equals("plus")) {
    		mPushDurationLayout.setVisibility(View.GONE);
    	}
    	
    	if(OEMConfig.instance().getIsNeedSimulatePush()) {
    		mSimlutePushLayout.setVisibility(View.VISIBLE);
    	}else {
    		mSimlutePushLayout.setVisibility(View.GONE);
    	}
    }

	private void goToSpinner(List<SpinnerItem> items ,String spinnerTitle, int eventID)
	{
		// Highlights the row first, then hands the spinner its items, title and event id. The
		// event id is what handleMessege later receives with the chosen position.
		setItemSelect(eventID);
		SpinnerAdapter adapter = new SpinnerAdapter(items, false, getActivity());
		CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(adapter);
		Bundle bundle = CommonSpinnerFragment.getBundleByParams(spinnerTitle, false, eventID);
		bundle.putInt("titleTheme", 1);
	    bundle.putInt("leftVisable", View.INVISIBLE);
	    bundle.putBoolean("isBack", false);
	    bundle.putBoolean("isKeyBack", false);
		fragment.setArguments(bundle);
		switchContent(fragment);
	}

	// 事件ID: 32-云台步长 33-抓拍模式 34-推送时长 35-预播放时长 36-密码保护 4097-模拟推送
	private void setItemSelect(int eventID) {
		// Clearing all rows before setting one keeps a single row highlighted; an unknown id
		// leaves none highlighted.
		mPTZStepLayout.setSelected(false);
		mCaptureModeLayout.setSelected(false);
		mPushDurationLayout.setSelected(false);
		mRealtimeLayout.setSelected(false);
		mProtectionLayout.setSelected(false);
		mSimlutePushLayout.setSelected(false);
		
		switch (eventID) {
		case 32:
			mPTZStepLayout.setSelected(true);
			break;
		case 33:
			mCaptureModeLayout.setSelected(true);
			break;
		case 34:
			mPushDurationLayout.setSelected(true);
			break;
		case 35:
			mRealtimeLayout.setSelected(true);
			break;	
		case 36:
			mProtectionLayout.setSelected(true);
			break;
		case 4097:
			mSimlutePushLayout.setSelected(true);
		default:
			break;
		}
	}
		
 	private void switchContent(Fragment targetFragment)
	{	
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replaces whatever is in the right pane. commitAllowingStateLoss lets this run even after
		// state was saved, at the cost that the change may not survive a restore.
		fragmentTransaction.replace(R.id.right_fragment,targetFragment);
		
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.localconfig_ptzstep_btn:
			goToSpinner(mPTZStepItems, getString(R.string.local_cfg_ptz_step), 32);
			break;
			
		case R.id.localconfig_capturemode_btn:
			goToSpinner(mCaptureItems, getString(R.string.local_cfg_snapshot_mode), 33);
			break;
			
		case R.id.localconfig_pushduration_btn:
			goToSpinner(mPushDurationItems, getString(R.string.local_cfg_push_time), 34);
			break;
			
		case R.id.localconfig_realtime_btn:
			goToSpinner(mRealTimeItems, getString(R.string.local_cfg_preplayback_time), 35);
		break;
			
		case R.id.localconfig_protection_btn:
		{
			// Password protection and simulated push open their own fragments instead of a
			// spinner; the row highlight is set after the swap.
			Fragment targetFragment = new PasswordProtectionFragment();
			switchContent(targetFragment);
			setItemSelect(36);
		}
			break;
			
		case R.id.localconfig_simulatepush_btn:
		{
			Fragment targetFragment = new SimlutePushFragment();
			switchContent(targetFragment);
			setItemSelect(4097);
		}	
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessege(int eventId, Bundle bundle) {
		// A null bundle is ignored. Bundle.getInt returns 0 when "position" is missing, which
		// picks the first item.
		if(bundle != null) {
			int index = (int) bundle.getInt("position");
			switch (eventId) {
			case 32:
				mPTZStepText.setText(mPTZStepItems.get(index).title);
				// The list index is 0-based but the step is stored 1-based, so position 4 saves
				// step 5.
				mLocalSettingManager.setPTZStep(index + 1);
				break;
				
			case 33:
				mCaptureModeText.setText(mCaptureItems.get(index).title);
				mLocalSettingManager.setCaptureMode(index);
				break;
				
			case 34:
				mPushDurationText.setText(mPushDurationItems.get(index).title);
				mLocalSettingManager.setPushDuration(index);
				break;
				
			case 35:
				mRealtimeText.setText(mRealTimeItems.get(index).title);
				mLocalSettingManager.setRealTime(index);
				break;
				
			case 36:
				// Protection only updates its label here; nothing is written to the manager in
				// this case.
				if(index == 0) {
					mProtectionText.setText(getString(R.string.local_cfg_close));
				}else {
					mProtectionText.setText(getString(R.string.local_cfg_open));
				}
				break;
			}
		}
	}
}
