/*
 * Edits one device's flash-light config. initData takes a device id and a CFG_FLASH_LIGHT from the
 * launching Intent, and the screen shows the enable state, the selected weekdays and one time
 * window. Tapping the date or time row opens WeekdayChooseActivity or DateSettingActivity for a
 * result. onActivityResult writes the choice back into mFlashLightInfo, which holds all edits
 * until save. Save sends that object through ConfigManager asynchronously, and
 * OnSetNewDevConfigResult reports the outcome because initData registered this activity as the
 * callback.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.DateSettingActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.WeekdayChooseActivity;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;

public class FlashlightConfigActivity extends BaseActivity implements View.OnClickListener, ConfigManager.ConfigCallback{
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell the weekday
	 * chooser's result (DATE) from the time picker's result (TIME).
	 */
	private static final int DATE = 100;
	private static final int TIME = 101;
	private Device mDevice;
	private CFG_FLASH_LIGHT mFlashLightInfo;
	private RelativeLayout mDateLayout;
	private RelativeLayout mTimeLayout;
	private ImageView mEnableBtn;
	private TextView mTimeTextView;
	private TextView mDaTextView;
	/**
	 * Set in save and cleared only in OnSetNewDevConfigResult, so a second save tap while a
	 * request is pending is ignored.
	 */
	private boolean mIsProgressing = false;
	/**
	 * Indexed by the same 0-6 day index as the rows of stuTimeSection, so getDateString can map a
	 * set mask straight to a label.
	 */
	private String[] mDayStrings;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    UIUtility.checkInit(this);
	    setContentView(R.layout.flashlight_config);
	    // The order matters: insertView reads mFlashLightInfo and mDayStrings, which are set in
	    // initData, and it writes into views that initUIView binds.
	    initData();
	    initUIView();
	    insertView();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == DATE && resultCode == Activity.RESULT_OK) {
	    	if (data == null) {
	            return;
	        }
	    	// Every day index 0-6 found in the returned list gets mask 0x01 on its first section,
	    	// and every other day gets 0x00. For example, [1, 3] selects days 1 and 3 and clears
	    	// the other five.
	    	ArrayList<Integer> usefulDays = data.getIntegerArrayListExtra("usefulDays");
	    	for (int i = 0; i < 7; i++) {
	        	if (usefulDays.contains(i)) {
	        		mFlashLightInfo.stuTimeSection[i][0].dwRecordMask = 0x01; 
	        	} else {
	        		mFlashLightInfo.stuTimeSection[i][0].dwRecordMask = 0x00;
				}
	        }
	    	mDaTextView.setText(getDateString());
	    	return;
	    }
	    if (requestCode == TIME && resultCode == Activity.RESULT_OK) {
	    	if (data == null) {
	            return;
	        }
	    	String time = data.getStringExtra("time");
	    	mTimeTextView.setText(time);
	    	// The code expects the format "H:M:S-H:M:S". For example, "08:00:00-18:30:00" splits
	    	// into start {08,00,00} and end {18,30,00}, and Integer.valueOf turns these into 8,0,0
	    	// and 18,30,0.
	    	String[] times = time.split("-");
	    	String startTimeStr = times[0];
	    	String endTimeStr = times[1];
	    	String[] startTime = startTimeStr.split(":");
	    	String[] endTime = endTimeStr.split(":");
	    	CFG_TIME_SECTION[][] timeSection = mFlashLightInfo.stuTimeSection;
	    	// The same window goes into the first section of all seven days, so every day shares
	    	// one time range and only the weekday masks differ.
	    	for (int i = 0; i < 7; i++) {
	    		timeSection[i][0].nBeginHour = Integer.valueOf(startTime[0]);
	    		timeSection[i][0].nBeginMin = Integer.valueOf(startTime[1]);
	    		timeSection[i][0].nBeginSec = Integer.valueOf(startTime[2]);
	    		timeSection[i][0].nEndHour = Integer.valueOf(endTime[0]);
	    		timeSection[i][0].nEndMin = Integer.valueOf(endTime[1]);
	    		timeSection[i][0].nEndSec = Integer.valueOf(endTime[2]);
			}
	    }
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exit, so it plays the same closing animation as the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	private void initData(){
		// Registering here is what routes OnSetNewDevConfigResult to this activity after save.
		ConfigManager.instance().setCallback(this);
		// -1 is used when the extra is missing, and it is passed as-is to DeviceManager.
		int deviceId = getIntent().getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		// Can be null if the extra is absent; insertView and getDateString skip their work in that
		// case.
		mFlashLightInfo = (CFG_FLASH_LIGHT)getIntent().getSerializableExtra("flashLightInfo");
		mDayStrings = getResources().getStringArray(R.array.week_short);
	}
	
	private void initUIView(){
		((TextView)findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_light);
		ImageView titleLeft = (ImageView)findViewById(R.id.title_left_image);
		titleLeft.setBackgroundResource(R.drawable.title_btn_back);
		titleLeft.setOnClickListener(this);
		ImageView titleRight = (ImageView)findViewById(R.id.title_right_image);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setBackgroundResource(R.drawable.title_save_btn);
		titleRight.setOnClickListener(this);
		mEnableBtn = (ImageView)findViewById(R.id.enable_btn);
	    findViewById(R.id.enable_layout).setOnClickListener(this);
	    mDateLayout = (RelativeLayout)findViewById(R.id.date_choose);
	    mDaTextView = (TextView)findViewById(R.id.date_text);
	    mDateLayout.setOnClickListener(this);
	    mTimeLayout = (RelativeLayout)findViewById(R.id.time_choose);
	    mTimeTextView = (TextView)findViewById(R.id.time_text);
	    mTimeLayout.setOnClickListener(this);
	}
	
	private void insertView(){
		if (mFlashLightInfo != null) {
			mDaTextView.setText(getDateString());
		    mEnableBtn.setSelected(mFlashLightInfo.bEnable);
		    // Shows only day 0's first section. onActivityResult writes one shared window to all
		    // seven days.
		    String str = TimeUtils.TimeSetionToString(mFlashLightInfo.stuTimeSection[0][0]);
		    mTimeTextView.setText(str);
		}
		
	}
	
	private void exit(){
		finish(); 
		// Called after finish so the back-transition animation replaces the default one.
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	// dwRecordMask of each day's first section marks whether that weekday is selected
	private ArrayList<Integer> getUsefulDays(CFG_TIME_SECTION[][] timeSection){
	    ArrayList<Integer> list = new ArrayList<Integer>();
	    for (int i = 0; i < 7; i++) {
	    	if (timeSection[i][0].dwRecordMask == 1) {
				list.add(i);
			}
	    }
	    return list;
    }
	
	/**
	 * Builds the weekday label from the masks. For example, with days 1 and 6 set, the result is
	 * mDayStrings[1] + the comma string + mDayStrings[6].
	 */
	private String getDateString(){
		StringBuffer stringBuffer = new StringBuffer();
		if (mFlashLightInfo != null) {
			for (int i = 0; i < 7; i++) {
            	if (mFlashLightInfo.stuTimeSection[i][0].dwRecordMask == 1) {
            		// Day 6 is appended without a separator, and every other selected day is
            		// followed by the common_title_comma string.
            		if (i == 6) {
        				stringBuffer.append(mDayStrings[i]);
        			} else {
        				stringBuffer.append(mDayStrings[i] + getString(R.string.common_title_comma));
        			}            		
            	}
            }
			return stringBuffer.toString();
		} else {
			return stringBuffer.toString();
		}
	}
	/**
	 * Flips the button's selected state and bEnable together, so the view and the config sent by
	 * save stay in step.
	 */
	private void onEnableClick(){
		if (mEnableBtn.isSelected()) {
	    	mEnableBtn.setSelected(false);
	    	mFlashLightInfo.bEnable = false;
	    } else {
	    	mEnableBtn.setSelected(true);
	    	mFlashLightInfo.bEnable = true;
	    }
	}
	
	private void onDateSelect(){
	    Intent intent = new Intent();
        // Passes the current weekday selection from getUsefulDays, and the new selection comes
        // back under DATE in onActivityResult.
        intent.putIntegerArrayListExtra("usefulDays", getUsefulDays(mFlashLightInfo.stuTimeSection));
        intent.putExtra("type", 2);
        intent.setClass(this, WeekdayChooseActivity.class);
        startActivityForResult(intent, DATE);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	private void onTimeSetionSelect(){
		Intent intent = new Intent();
        // Sends the displayed window text as the starting value, and the edited text comes back
        // under TIME.
        intent.putExtra("time", mTimeTextView.getText().toString());
        intent.setClass(this, DateSettingActivity.class);
        startActivityForResult(intent, TIME);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	private void save(){
		if (!mIsProgressing) {
			mIsProgressing = true;
			showProgressDialog(false, getString(R.string.common_msg_save_cfg));
			// Sends the whole mFlashLightInfo with channel 0 and CFG_CMD_FLASH; the outcome
			// arrives later in OnSetNewDevConfigResult.
			ConfigManager.instance().setNewDevConfigAsync(mDevice, 0, FinalVar.CFG_CMD_FLASH, mFlashLightInfo);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.enable_layout:
			onEnableClick();
			break;
		case R.id.date_choose:
			onDateSelect();
			break;
		case R.id.time_choose:
			onTimeSetionSelect();
			break;
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			save();
			break;
		}
	}

	@Override
	public void onGetNewDevConfigResult(int result, int chennelNum, Object data) {
		
	}

	@Override
	public void OnSetNewDevConfigResult(int result) {
		// Result 0 means success, and any other result shows ErrorHelper's message. In both cases
		// the dialog is hidden and the flag is cleared, so save can be tried again.
		if (result == 0) {
	        showToast(R.string.common_msg_save_cfg_success);
	    } else {
	    	showToast(ErrorHelper.getError(20004, this));
	    }
		hindProgressDialog();
		mIsProgressing = false;
	}

	@Override
	public void OnQueryNewSystemInfoResult(int result, int chennelNum, Object data) {
		
	}

	@Override
	public void OnQueryIOControlResult(int result, int ioCount, Object data) {
		
	}

	
}
