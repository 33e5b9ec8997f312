/*
 * Edits the blind (shelter) detection settings of one device channel, held in a CFG_SHELTER_INFO,
 * and saves them back to the device. onCreate runs initData, which reads the device, the channel
 * names and the starting config from the Intent, then initUIView, which binds the rows, then
 * insertView, which fills them from the config. Row clicks either flip a flag or open a sub-screen
 * (channel chooser, delay or level picker, weekly time editor). Each sub-screen returns through
 * onActivityResult, keyed by request code, and its value is written into the shared mBlindInfo
 * through BlindDetectManager setters. Choosing another channel loads a new config asynchronously,
 * and the save button sends mBlindInfo to the device.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.blinddetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.DelaySettingActivity;
import com.mm.android.direct.intelbrasPad.DetectShowActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.StringUtility;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.pc.loginManager.LoginHandle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is both the click listener for every row and the callback target for the
 * asynchronous get and set tasks, so all results arrive here and act on the same mBlindInfo.
 */
public class BlindDetectConfigActivity extends BaseActivity implements View.OnClickListener, GetBlindDetectTask.OnGetBlindDetectResultListener, SetBlindDetectTask.OnSetBlindDetectResultListener {
    
    /**
     * Request codes for startActivityForResult. Channel switching uses the literal 100 instead of
     * a constant, so new codes must not reuse 100 or any of these values.
     */
    private static final int RECORD_CHANNEL     = 101;
    private static final int ALARMOUT_CHANNEL   = 102;
    private static final int TIMESECTION        = 103;
    
    /**
     * These five codes all go to DelaySettingActivity and are told apart only by the switch in
     * onActivityResult's last branch.
     */
    private static final int OPENDEJITTER       = 105;
    private static final int OPENLEVEL          = 106;
    private static final int OPENLIGHTDELAY     = 107;
    private static final int OPENRECORDDELAY    = 108;
    private static final int OPENOUTDELAY       = 109;
    
    private LinearLayout mMorelLayout;
    private RelativeLayout mChannelNumLayout;
    private TextView mChannelNumTextView;
    private RelativeLayout mMotionEnableLayout;
    private RelativeLayout mMoreBtnLayout;
    private RelativeLayout mTimeSectionLayout; 
    private RelativeLayout mDejitterLayout;
    private RelativeLayout mLevelLayout;
    private RelativeLayout mRregionLayout;
    private RelativeLayout mFlashlightEnableLayout;
    private RelativeLayout mFlashlightTimeLayout;
    private RelativeLayout mRecordChannelLayout;
    private RelativeLayout mRecordTimeLayout;
    private RelativeLayout mAlarmOutEnableLayout;
    private RelativeLayout mAlarmOutChannelLayout;
    private RelativeLayout mAlarmOutTimeLayout;
    
    private ImageView mMotionEnableBtn;
    private ImageView mMoreBtn;
    private TextView mDejitterTextView;
    private TextView mLevelTextView;
    private ImageView mFlashlightEnableBtn;
    private TextView mFlashlightTimeTextView;
    private ImageView mRecordEnableBtn;
    private TextView mRecordChannelTextView;
    private TextView mRecordTimTextView;
    private ImageView mAlarmOutEnableBtn;
    private TextView mAlarmOutChannelTextView;
    private TextView mAlarmOutTimeTextView;
    private ImageView mSnaptBtn;
    
    /**
     * Controls whether the flashlight rows are shown. It is recomputed from
     * stuEventHandler.abFlashEn each time a config is loaded, and is false when the config is
     * null.
     */
    private boolean mHasFlash = true;
    /**
     * Set when a save starts and cleared in OnSetBlindDetectResult, so a second tap on save is
     * ignored while one is still pending.
     */
    private boolean mIsProgressing = false;
    
    /**
     * The working copy of the config. Every edit changes this object in place, and saveConfig
     * sends it as it stands. While it is null, the edit handlers, the sub-screen launchers and
     * save do nothing.
     */
    private CFG_SHELTER_INFO mBlindInfo;
    
    private Device mDevice;
    
    /**
     * Indexed by channel number, and mCurChannel is an index into it. Its length decides whether
     * the channel rows are hidden in insertView.
     */
    private String[] mChannelNames;
    private int mCurChannel;
    /**
     * Read from the Intent and used only to choose the dejitter range in onClick.
     */
    private int mDvrType;
    /**
     * Alarm output count and the display names built from it. They come from the Intent first and
     * are rebuilt on each config load, so the alarm-output rows follow the latest device answer.
     */
    private int mAlarmOutCount;
    private String[] mAlarmOutChannelNames;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: insertView reads both the fields set by initData and the views bound
        // by initUIView.
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.motiondetect_config);
        initData();
        initUIView();
        insertView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data Intent is ignored, so backing out of a sub-screen changes nothing.
        if (data != null) {
            // Channel switch. The label updates at once, and the config for the new channel is
            // fetched asynchronously. The progress dialog shown here is hidden in
            // OnGetBlindDetectResult.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                showProgressDialog(false, getString(R.string.common_msg_get_cfg));
                mCurChannel = data.getIntExtra("channelNum", 0);
                mChannelNumTextView.setText(mChannelNames[mCurChannel]);
                BlindDetectManager.instance().getBlindDetectConfig(mDevice, mCurChannel, this);
            } else if (requestCode == TIMESECTION && resultCode == RESULT_OK) {
                // The time editor returns the 7×6 grid flattened row by row, so day i, slot j sits
                // at index i*6+j. For example, day 2 slot 3 is entry 15. The list must hold at
                // least 42 entries or get throws.
                ArrayList<String> mTimeList = data.getStringArrayListExtra("time");
                int[] dimensions = {7, 6};
                // Array.newInstance builds a 7×6 array whose entries start as null. If the list is
                // missing, that all-null grid is still passed to setTimeSetion.
                CFG_TIME_SECTION[][] timesetion = (CFG_TIME_SECTION[][]) Array.newInstance(CFG_TIME_SECTION.class, dimensions);
                if (mTimeList != null) {
                    for(int i = 0; i < 7; i++) {
                        for(int j = 0; j < 6; j++) {
                            String s = mTimeList.get(i * 6 + j);
                            timesetion[i][j] = getTimeByStr(s);
                        }
                    }
                }
                BlindDetectManager.instance().setTimeSetion(mBlindInfo, timesetion);
            } else if (requestCode == RECORD_CHANNEL && resultCode == RESULT_OK) {
                // The chosen channel indices feed both the record mask and the label, so the two
                // always match. Only the targets differ for alarm outputs below.
                int[] channelNums = data.getIntArrayExtra("usefulChannel");
                BlindDetectManager.instance().setRecordMask(mBlindInfo, channelNums);
                mRecordChannelTextView.setText(getChosedChannelNames(channelNums, mChannelNames));
            } else if (requestCode == ALARMOUT_CHANNEL && resultCode == RESULT_OK) {
                int[] channelNums = data.getIntArrayExtra("usefulChannel");
                BlindDetectManager.instance().setAlarmOutMask(mBlindInfo, channelNums);
                mAlarmOutChannelTextView.setText(getChosedChannelNames(channelNums, mAlarmOutChannelNames));
            } else if (resultCode == RESULT_OK) {
                int delay;
                String second = getString(R.string.remote_second);
                if (data != null) {
                    delay = data.getIntExtra("delay",0);
                }
                else {
                    delay = 0;
                }
                // A request code not listed here falls through with no change.
                switch (requestCode) {
                case OPENDEJITTER:
                    mDejitterTextView.setText(delay + second);
                    BlindDetectManager.instance().setDejitterLatch(mBlindInfo, delay);
                    break;
    
                case OPENLEVEL:
                    mLevelTextView.setText(String.valueOf(delay));
                    BlindDetectManager.instance().setLevel(mBlindInfo, delay);
                    break;
    
                case OPENLIGHTDELAY:
                    mFlashlightTimeTextView.setText(delay + second);
                    BlindDetectManager.instance().setFlashLatch(mBlindInfo, delay);
                    break;
    
                case OPENRECORDDELAY:
                    mRecordTimTextView.setText(delay + second);
                    BlindDetectManager.instance().setRecordLatch(mBlindInfo, delay);
                    break;
    
                case OPENOUTDELAY:
                    mAlarmOutTimeTextView.setText(delay + second);
                    BlindDetectManager.instance().setAlarmOutLatch(mBlindInfo, delay);
                    break;
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result =  true;
        // Back is routed through exit so it plays the same slide-out animation as the title back
        // button. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    public void onClick(View v) {
        // Dispatch is by view id. A row whose id has no case here is registered but does nothing.
        switch (v.getId()) {
            case R.id.title_left_image:
                exit();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.channel_choose_layout:
                // Opens the chooser with type 100 and the current channel preselected. Request
                // code 100 matches the first branch of onActivityResult.
                choseChannel(100, mChannelNames, new int[]{mCurChannel}, 100);
                break;
            case R.id.motion_enable_layout:
                setEnable();
                break;
            case R.id.more_config_btn_layout:
                setMoreEnable();
                break;
            case R.id.detect_time_layout:
                openDetectActivity();
                break;
            case R.id.dejitter_layout:
                if (mBlindInfo != null) {
                    // Default dejitter range is 5 to 600, passed as the picker's min and max. When
                    // dvrType is 20 the range becomes 0 to 100 instead.
                    int dejitterDefault = 5;
                    int dejitterNow;
                    int maxDejitter = 600;
                    if (20 == mDvrType) {
                        dejitterDefault = 0;
                        maxDejitter = 100;
                    }
                    dejitterNow = mBlindInfo.stuEventHandler.nEventLatch;
                    openDelayActivity(OPENDEJITTER, dejitterNow, dejitterDefault, maxDejitter, getString(R.string.remote_dejitter));
                }
                break;
            case R.id.level_layout:
                if (mBlindInfo != null) {
                    int level = mBlindInfo.nSenseLevel;
                    // Sensitivity is picked within 1 to 6, starting from the current nSenseLevel.
                    openDelayActivity(OPENLEVEL, level, 1, 6, getString(R.string.remote_sensitivity));
                }
                break;
            case R.id.flashlight_enable_layout:
                setFlashLightEnable();
                break;
            case R.id.flashlight_time_layout:
                if (mBlindInfo != null) {
                    int delayTime = mBlindInfo.stuEventHandler.nFlashLatch;
                    // Flashlight and record latches use 10 to 300, while the alarm-output latch
                    // below allows 1 to 300.
                    openDelayActivity(OPENLIGHTDELAY, delayTime, 10, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.record_enable_layout:
                setRecordEnable();
                break;
            case R.id.record_time_layout:
                if (mBlindInfo != null) {
                    int delayTimeRecord = mBlindInfo.stuEventHandler.nRecordLatch;
                    openDelayActivity(OPENRECORDDELAY, delayTimeRecord, 10, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.record_channel_layout:
                if (mBlindInfo != null) {
                    // The stored record mask is turned into channel indices by
                    // StringUtility.getUseFulChns and passed as the preselection. Type -1
                    // separates this chooser call from the channel switch's type 100.
                    int[] usefulChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwRecordMask);
                    choseChannel(-1, mChannelNames, usefulChannel, RECORD_CHANNEL);
                }
                break;
            case R.id.alarmout_enable_layout:
                setAlarmOutEnable();
                break;
            case R.id.alarmout_time_layout:
                if (mBlindInfo != null) {
                    int delayTimeOut = mBlindInfo.stuEventHandler.nAlarmOutLatch;
                    openDelayActivity(OPENOUTDELAY, delayTimeOut, 1, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.alarmout_channel_layout:
                if (mBlindInfo != null) {
                    // Alarm-output channels use the generated alarm-output names, not the video
                    // channel names.
                    int[] usefulChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwAlarmOutMask);
                    choseChannel(-1, mAlarmOutChannelNames, usefulChannel, ALARMOUT_CHANNEL);
                }
                break;
            case R.id.snapt_layout:
                setSnapEnable();
                break;
            
        }
        
    }

    /**
     * Result of GetBlindDetectTask. On a finishing activity only the dialog is hidden. Otherwise
     * the returned config replaces mBlindInfo, and the alarm-output names are rebuilt from
     * alarmOutCount before the views are refreshed.
     */
    @Override
    public void OnGetBlindDetectResult(int result, LoginHandle handle, int alarmOutCount,
            CFG_SHELTER_INFO blindDetectInfo) {
        // 避免再关闭该页面后进度款一直显示。
        if (!isFinishing()){
            mBlindInfo = blindDetectInfo;
            // Checks for null first, so a failed fetch returning no config does not throw here.
            mHasFlash = blindDetectInfo != null && blindDetectInfo.stuEventHandler.abFlashEn;
            mAlarmOutCount = alarmOutCount;
            mAlarmOutChannelNames = new String[mAlarmOutCount];
            for (int i = 0; i < mAlarmOutCount; i++) {
                String s = getString(R.string.remote_chn_num);
                String channelName = s + " " + String.format("%02d", i + 1);
                mAlarmOutChannelNames[i] = channelName; 
            }
    		// Zero is success and fills the rows. Any other value clears them, which also nulls
    		// mBlindInfo, and shows the ErrorHelper message for 20003.
    		if (result == 0) {
    		    insertView();
    		} else {
    		    clesrView();
    		    showToast(ErrorHelper.getError(20003, this));
    		}
    		hindProgressDialog();    
        } else {
            hindProgressDialog();
            return;
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 初始化数据信息。
     * </p>
     *
     */
    private void initData() {
        // The starting config arrives as the "motionDetect" serializable extra, so no fetch
        // happens on create. A missing deviceId defaults to -1.
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        mDvrType = getIntent().getIntExtra("dvrType", 0);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        mBlindInfo = (CFG_SHELTER_INFO) getIntent().getSerializableExtra("motionDetect");
        // A device with exactly one channel gets its channel rows hidden in insertView.
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
        mAlarmOutCount = getIntent().getIntExtra("alarmChannels", 0);
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        mCurChannel = 0;
        // Names are the localized channel label, a space and a two-digit number. For example, a
        // count of 3 gives the label followed by 01, 02 and 03.
        for (int i = 0; i < mAlarmOutCount; i++) {
            String s = getString(R.string.remote_chn_num);
            String channelName = s + " " + String.format("%02d", i + 1);
            mAlarmOutChannelNames[i] = channelName; 
        }
        if (mBlindInfo == null ) {
            mHasFlash = false;
        } else {
            mHasFlash = mBlindInfo.stuEventHandler.abFlashEn;
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 初始化view。
     * </p>
     *
     */
    private void initUIView() {
        // The title bar's left image acts as back and its right image as save. Both are handled in
        // onClick.
        TextView mBackTextView = (TextView) findViewById(R.id.title_center);
        mBackTextView.setText(R.string.remote_type_video_detect_blind);
        
        ImageView mLeftImg = (ImageView) findViewById(R.id.title_left_image);
        mLeftImg.setBackgroundResource(R.drawable.title_btn_back);
        mLeftImg.setOnClickListener(this);
        
        ImageView mRightImg = (ImageView) findViewById(R.id.title_right_image);
        mRightImg.setVisibility(View.VISIBLE);
        mRightImg.setBackgroundResource(R.drawable.title_save_btn);
        mRightImg.setOnClickListener(this);
        
        mMorelLayout = (LinearLayout) findViewById(R.id.more_config_layout);
        mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mMotionEnableLayout = (RelativeLayout) findViewById(R.id.motion_enable_layout);
        mMotionEnableBtn = (ImageView) findViewById(R.id.enable_btn);
        mMoreBtn = (ImageView) findViewById(R.id.more_config_btn);
        mMoreBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);
        mTimeSectionLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);
        mDejitterLayout = (RelativeLayout) findViewById(R.id.dejitter_layout);
        mDejitterTextView = (TextView) findViewById(R.id.dejitter_time);
        mLevelLayout = (RelativeLayout) findViewById(R.id.level_layout);
        mLevelTextView = (TextView) findViewById(R.id.level_text);
        mRregionLayout = (RelativeLayout) findViewById(R.id.region_layout);
        mFlashlightEnableLayout = (RelativeLayout) findViewById(R.id.flashlight_enable_layout);
        mFlashlightEnableBtn = (ImageView) findViewById(R.id.flashlight_enable_btn);
        mFlashlightTimeLayout = (RelativeLayout) findViewById(R.id.flashlight_time_layout);
        mFlashlightTimeTextView = (TextView) findViewById(R.id.flashlight_delay_time);
        RelativeLayout recordEnableLayout = (RelativeLayout) findViewById(R.id.record_enable_layout);
        mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
        mRecordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
        mRecordChannelTextView = (TextView) findViewById(R.id.record_channel_text);
        mRecordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
        mRecordTimTextView = (TextView) findViewById(R.id.record_time_text);
        mAlarmOutEnableLayout = (RelativeLayout) findViewById(R.id.alarmout_enable_layout);
        mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
        mAlarmOutChannelLayout = (RelativeLayout) findViewById(R.id.alarmout_channel_layout);
        mAlarmOutChannelTextView = (TextView) findViewById(R.id.alarmout_channel_text);
        mAlarmOutTimeLayout = (RelativeLayout) findViewById(R.id.alarmout_time_layout);
        mAlarmOutTimeTextView = (TextView) findViewById(R.id.alarmout_time_text);
        View snaptLayout = findViewById(R.id.snapt_layout);
        mSnaptBtn = (ImageView) findViewById(R.id.snapt_enable);
        
        // Every row uses this activity as listener, so onClick's id switch is the single place
        // that routes taps.
        mChannelNumLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMoreBtnLayout.setOnClickListener(this);
        mTimeSectionLayout.setOnClickListener(this);
        mDejitterLayout.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mRregionLayout.setOnClickListener(this);
        mFlashlightEnableLayout.setOnClickListener(this);
        mFlashlightTimeLayout.setOnClickListener(this);
        recordEnableLayout.setOnClickListener(this);
        mRecordChannelLayout.setOnClickListener(this);
        mRecordTimeLayout.setOnClickListener(this);
        mAlarmOutEnableLayout.setOnClickListener(this);
        mAlarmOutChannelLayout.setOnClickListener(this);
        mAlarmOutTimeLayout.setOnClickListener(this);
        snaptLayout.setOnClickListener(this);
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 退出该页面。
     * </p>
     *
     */
    private void exit(){
        // overridePendingTransition is called right after finish so the closing uses the
        // back-slide animations.
        this.finish();
        overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 清除界面上各项内容。
     * </p>
     *
     */
    private void clesrView() {
        // Nulling the config turns off every edit handler and save until a later load succeeds.
        // Only the text and toggle views listed below are reset.
        mBlindInfo = null;
        mDejitterTextView.setText("");
        mLevelTextView.setText("");
        mRecordEnableBtn.setSelected(false);
        mRecordChannelTextView.setText("");
        mRecordTimTextView.setText("");
        mAlarmOutEnableBtn.setSelected(false);
        mAlarmOutChannelTextView.setText("");
        mAlarmOutTimeTextView.setText("");
        mSnaptBtn.setSelected(false);
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 使用其内容填充各组建 。
     * </p>
     *
     */
    private void insertView(){
        // The channel label is set before the null check, so it shows even when no config is
        // loaded.
        mChannelNumTextView.setText(getChosedChannelNames(new int[] {mCurChannel}, mChannelNames));
        if (mBlindInfo == null) {
            clesrView();
        } else {
            if (mBlindInfo.bEnable == true) {
                mMotionEnableBtn.setSelected(true);
            } else {
                mMotionEnableBtn.setSelected(false);
            }
            String second = getString(R.string.remote_second);
            CFG_ALARM_MSG_HANDLE eventHandler = mBlindInfo.stuEventHandler;
            mDejitterTextView.setText(eventHandler.nEventLatch + second);
            mLevelTextView.setText(String.valueOf(mBlindInfo.nSenseLevel));
            // Flashlight rows are shown only when the loaded config reports flash support.
            if (mHasFlash) {
                mFlashlightEnableLayout.setVisibility(View.VISIBLE);
                mFlashlightTimeLayout.setVisibility(View.VISIBLE);
                mFlashlightEnableBtn.setSelected(eventHandler.bFlashEnable);
                mFlashlightTimeTextView.setText(eventHandler.nFlashLatch + second);
            } else {
                mFlashlightEnableLayout.setVisibility(View.GONE);
                mFlashlightTimeLayout.setVisibility(View.GONE);
            }
            mRecordEnableBtn.setSelected(eventHandler.bRecordEnable);
            mRecordChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(eventHandler.dwRecordMask), mChannelNames));
            mRecordTimTextView.setText(eventHandler.nRecordLatch + second);
            // With no alarm outputs, all three alarm-output rows are hidden instead of filled.
            if (mAlarmOutChannelNames.length == 0) {
                mAlarmOutEnableLayout.setVisibility(View.GONE);
                mAlarmOutTimeLayout.setVisibility(View.GONE);
                mAlarmOutChannelLayout.setVisibility(View.GONE);
            } else {
                mAlarmOutEnableBtn.setSelected(eventHandler.bAlarmOutEn);
                mAlarmOutChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(eventHandler.dwAlarmOutMask), mAlarmOutChannelNames));
                mAlarmOutTimeTextView.setText(eventHandler.nAlarmOutLatch + second);
            }
            mSnaptBtn.setSelected(eventHandler.bSnapshotEn);
            // On a single-channel device the channel chooser and per-channel picker rows are
            // hidden. The remaining rows get single or last-item backgrounds so the grouped list
            // still looks closed.
            if (mChannelNames.length == 1) {
                mChannelNumLayout.setVisibility(View.GONE);
                mMotionEnableLayout.setBackgroundResource(R.drawable.preference_single_item);
                mRecordChannelLayout.setVisibility(View.GONE);
                mRecordTimeLayout.setBackgroundResource(R.drawable.preference_last_item);
                mAlarmOutChannelLayout.setVisibility(View.GONE);
                mAlarmOutTimeLayout.setBackgroundResource(R.drawable.preference_last_item);
            }
        }
    }
    
    
    /**
     * Keeps only indices below the name array's length, then joins the matching names with the
     * localized comma. For example, [0, 2, 5] with 4 names gives names[0], comma, names[2]. Empty
     * input returns an empty string.
     */
    private String getChosedChannelNames(int[] channelNums, String[] allChannelNames) {
        StringBuffer stringBuffer = new StringBuffer();
        List<Integer> channelList = new ArrayList<Integer>();
        for(int i = 0; i < channelNums.length;i++){
            if(channelNums[i] < allChannelNames.length){
                channelList.add(channelNums[i]);
            }
        }
        for (int i = 0; i < channelList.size(); i++) {
            int index = channelList.get(i);
            
            // The last kept name is added without a trailing separator.
            if (i == channelList.size() - 1) {
                stringBuffer.append(allChannelNames[index]);
            } else {
                stringBuffer.append(allChannelNames[index] + getString(R.string.common_title_comma));
            }
        }
       return stringBuffer.toString();
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 将时间字符串解析成CFG_TIME_SECTION结构体。
     * </p>
     *
     * @param str 时间字符串。
     * @return TimeSection 结构体。
     */
    private CFG_TIME_SECTION getTimeByStr(String str) {
        // Parses "mask HH:MM:SS-HH:MM:SS", the format built in openDetectActivity. For example, "1
        // 08:00:00-18:30:00" gives mask 1, begin 8:0:0 and end 18:30:0. Malformed text throws from
        // split indexing or integer parsing.
        CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();
        String[] firstSplit = str.split(" ");
        timeSection.dwRecordMask = Integer.valueOf(firstSplit[0]);
        String second = firstSplit[1];
        String[] time = second.split("-");
        String[] s = time[0].split(":");
        String[] e = time[1].split(":");
        timeSection.nBeginHour = Integer.parseInt(s[0]);
        timeSection.nBeginMin = Integer.parseInt(s[1]);
        timeSection.nBeginSec = Integer.parseInt(s[2]);
        timeSection.nEndHour = Integer.parseInt(e[0]);
        timeSection.nEndMin = Integer.parseInt(e[1]);
        timeSection.nEndSec = Integer.parseInt(e[2]);
        return timeSection;
    }
    
    /**
     * 
     * <p>
     * Description：<br>
     * 打开通道选择页面。
     * </p>
     *
     * @param type 类型。
     * @param channelNames 通道名称数组。
     * @param usefulChannel 已选通道索引数组。
     * @param requestCode 调用页面的标识。
     */
    private void choseChannel(int type, String[] channelNames, int[] usefulChannel, int requestCode) {
        // ChannelChooseActivity receives the names, the preselected indices and the type. Its
        // answer comes back in onActivityResult under the given request code.
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("channelNames", channelNames);
        intent.putExtra("usefulChannel", usefulChannel);
        intent.setClass(BlindDetectConfigActivity.this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right,
                R.anim.activity_left);
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 打开设置参数的界面
     * </p>
     *
     * @param index 调用页面的标识。
     * @param delay 已设置的参数。
     * @param min 可设置的最小值。
     * @param max 可设置的最大值。
     * @param configTitle 配置名称。
     */
    private void openDelayActivity(int index, int delay, int min, int max, String configTitle) {
        // The current value and the min and max are passed as extras. The picker's answer comes
        // back as the "delay" extra under request code index.
        if (mBlindInfo != null) {
            Intent intent = new Intent();
            intent.setClass(BlindDetectConfigActivity.this, DelaySettingActivity.class);
            intent.putExtra("delay", delay);
            intent.putExtra("min", min);
            intent.putExtra("max", max);
            intent.putExtra("configTitle", configTitle);
            startActivityForResult(intent, index);
            overridePendingTransition(R.anim.activity_right,
                    R.anim.activity_left);
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 设置是否启用遮挡侦测。
     * </p>
     *
     */
    private void setEnable() {
        // The new state is the opposite of the button's selected state. The button therefore holds
        // the toggle's value, and the config is updated to match.
        if (mBlindInfo != null) {
            boolean enableNow;
            if (mMotionEnableBtn.isSelected()) {
                enableNow = false;
            } else {
                enableNow = true;
            }
            mMotionEnableBtn.setSelected(enableNow);
            BlindDetectManager.instance().setBlindDetectEnable(mBlindInfo, enableNow);
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 点击第一行菜单中的更多按钮后的动作。
     * </p>
     *
     */
    private void setMoreEnable() {
        // Only shows or hides the extra settings panel, with the button's selected state tracking
        // it. Nothing in the config changes, but a loaded config is still required.
        if (mBlindInfo != null) {
            if (mMoreBtn.isSelected()) {
                mMoreBtn.setSelected(false);
                mMorelLayout.setVisibility(View.GONE);
            } else {
                mMoreBtn.setSelected(true);
                mMorelLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 打开显示布防时间界面。
     * </p>
     *
     */
    private void openDetectActivity(){
        // Each of the 7×6 sections becomes one string in row-major order. Locale.US keeps the
        // digits ASCII so getTimeByStr can parse them back when the editor returns. stuTimeSection
        // must be at least 7 by 6.
        if (mBlindInfo != null) {
            ArrayList<String> timeList = new ArrayList<String>();
            CFG_TIME_SECTION[][] stuNetSDKTime = mBlindInfo.stuTimeSection;
            for(int i = 0; i < 7; i++) {
                for(int j = 0; j < 6; j++){
                    String time = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                            stuNetSDKTime[i][j].dwRecordMask,
                            stuNetSDKTime[i][j].nBeginHour,
                            stuNetSDKTime[i][j].nBeginMin,
                            stuNetSDKTime[i][j].nBeginSec,
                            stuNetSDKTime[i][j].nEndHour,
                            stuNetSDKTime[i][j].nEndMin,
                            stuNetSDKTime[i][j].nEndSec);
                    timeList.add(time);
                }
            }
            Intent intent = new Intent();
            intent.setClass(BlindDetectConfigActivity.this, DetectShowActivity.class);
            intent.putStringArrayListExtra("time", timeList);
            startActivityForResult(intent, TIMESECTION);
            overridePendingTransition(R.anim.activity_right,
                    R.anim.activity_left);
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 点击闪光灯的开启按钮后的操作。
     * </p>
     *
     */
    private void setFlashLightEnable() {
        // Same toggle pattern as setEnable, writing the flashlight flag through
        // setFlashLightEnable.
        if (mBlindInfo != null) {
            boolean isEnable;
            if (mFlashlightEnableBtn.isSelected()) {
                isEnable = false;
            } else {
                isEnable = true;
            }
            mFlashlightEnableBtn.setSelected(isEnable);
            BlindDetectManager.instance().setFlashLightEnable(mBlindInfo, isEnable);
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 点击录像开启按钮后的操作。
     * </p>
     *
     */
    private void setRecordEnable() {
        // Same toggle pattern, writing the record flag through setRecordEnable.
        if (mBlindInfo != null) {
            boolean isEnable;
            if (mRecordEnableBtn.isSelected()) {
                isEnable = false;
            } else {
                isEnable = true;
            }
            mRecordEnableBtn.setSelected(isEnable);
            BlindDetectManager.instance().setRecordEnable(mBlindInfo, isEnable);
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 点击输出开启按钮后的操作
     * </p>
     *
     */
    private void setAlarmOutEnable() {
        // Same toggle pattern, writing the alarm-output flag through setAlarmEnable.
        if (mBlindInfo != null) {
            boolean isEnable;
            if (mAlarmOutEnableBtn.isSelected()) {
                isEnable = false;
            } else {
                isEnable = true;
            }
            mAlarmOutEnableBtn.setSelected(isEnable);
            BlindDetectManager.instance().setAlarmEnable(mBlindInfo, isEnable);
        }
    }
    
    
    /**
     * 
     * <p>
     * Description：<br>
     * 点击抓图开启按钮后的操作。
     * </p>
     *
     */
    private void setSnapEnable() {
        // Same toggle pattern, writing the snapshot flag through setSnapEnable.
        if (mBlindInfo != null) {
            boolean isEnable;
            if (mSnaptBtn.isSelected()) {
                isEnable = false;
            } else {
                isEnable = true;
            }
            mSnaptBtn.setSelected(isEnable);
            BlindDetectManager.instance().setSnapEnable(mBlindInfo, isEnable);
        }
    }

    
    /**
     * 
     * <p>
     * Description：<br>
     * 点击保存配置后的操作。
     * </p>
     *
     */
    private void saveConfig(){
        // Sends the edited config for the current channel. The flag blocks a second request until
        // OnSetBlindDetectResult runs.
        if (mBlindInfo != null && !mIsProgressing) {
            mIsProgressing = true;
            showProgressDialog(false, getString(R.string.common_msg_save_cfg));
            BlindDetectManager.instance().setBlindDetectConfig(mDevice, mCurChannel, mBlindInfo, this);
        }
    }
    
    @Override
    public void OnSetBlindDetectResult(int result) {
        // Zero means the save succeeded. Any other value shows the ErrorHelper message for 20004.
        // In both cases the dialog is hidden and the flag cleared, so save can be tried again.
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorHelper.getError(20004, this));
        }
        hindProgressDialog();
        mIsProgressing = false;
    }
}
