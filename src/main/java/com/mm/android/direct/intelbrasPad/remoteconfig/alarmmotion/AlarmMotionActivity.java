/*
 * Edits the alarm-input linkage configuration of a remote device. The screen receives a
 * CFG_ALARMIN_INFO in the launching intent, shows its fields as switch rows and text rows, and
 * writes edits back into that same object. Delay, schedule and channel rows open helper activities
 * with startActivityForResult, and onActivityResult copies what they return into
 * mAlarmInfo.stuEventHandler and the matching text. Switch states live only in the ImageView tags
 * until save() copies them into the config and hands it to AlarmMotionModule. Fetch and save
 * results come back through the module callbacks, and a "disconnect" broadcast leads to a dialog
 * that closes the screen.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.alarmmotion;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.DelaySettingActivity;
import com.mm.android.direct.intelbrasPad.DetectShowActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.StringUtility;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.pc.loginManager.LoginHandle;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the module callback so that fetch and save results arrive here; onResume registers
 * this instance as the callback each time it runs.
 */
public class AlarmMotionActivity extends BaseActivity implements AlarmMotionModule.AlarmMotionCallBack{
    /**
     * Message codes handled by mHandler: REFRESHVIEW repaints every row from mAlarmInfo, and
     * CONTROLVIEW adjusts the layout for single-input devices.
     */
    private final static int REFRESHVIEW 	= 	100;
    private final static int CONTROLVIEW 	= 	101;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * config field and which text row the returned extra updates.
     */
    private final static int OPENDETECT		=   102;
    private final static int OPENDEJITTER		=   103;
    private final static int OPENLIGHTDELAY		=   104;
    private final static int OPENRECORDDELAY		=   105;
    private final static int OPENOUTDELAY		=   106;
    private final static int OPENSENSE		=   107;	
    private final static int OPENCHANNEL		=   108;
    private final static int OPENRECORDCHANNGE		=   109;
    private final static int OPENINCHANNGE		=   110;
    private final static int OPENOUTCHANNGE		=   111;

    private View mDetailParent;
    private TextView  mAlarmInText;
    private TextView  mDetectText;
    private TextView  mDejitterText;
    private TextView  mLightDelayText;
    private TextView  mRecordDelayText;
    private TextView  mRecordChannelText;
    private TextView  mChannelText;
	private TextView  mAlarmOutDelayText;
	private TextView  mAlarmOutChannelText;

    private View mDetailLayout;
    private View mStartupLayout;
    private View mAlarmInLayout;
    private View mDetectLayout;
    private View  mDejitterLayout;
    private View  mSensorLayout;
    private View  mLightLayout;
    private View  mLightDelayLayout;
    private View  mRecordLayout;
    private View  mRecordDelayLayout;
    private View  mRecordChannelLayout;
    private View mChannelLayout;
    private View mAlarmOutLayout;
    private View mAlarmOutDelayLayout;
    private View mAlarmOutChannelLayout;
    private View mSnapLayout;
    
	private ImageView mStartupImage;
	private ImageView mDetailImage;
	private ImageView mSensorImage;
	private ImageView mLightImage;
	private ImageView mRecordImage;
	private ImageView mAlarmOutImage;
	private ImageView  mSnapImage;
	
    /**
     * Display names used both by the picker and to render masks as text: alarm-in names are
     * indexed by zero-based input, alarm-out names are built from 1-based output numbers, and
     * channel names come from the device's channel list.
     */
    private String[] mAlarmInNames;
    private String[] mAlarmOutNames;
    private String[] mChannelNames;
    
    /**
     * Channel whose config mAlarmInfo holds and which save() writes to; it changes only after
     * onGetAlarmInfoConfig confirms a fetch of mPendingId.
     */
    private int mCurrentId = 0;
    private int mPendingId;
    /**
     * Zero-based selected alarm input; labels show it plus one.
     */
    private int mAlarmInIndex = 0;
    private Animation mHideAnimation;
    private Animation mShowAnimation;
    /**
     * Set in initData: true only when the device reports more than one alarm input.
     */
    private boolean mMutiChannel = true;
    private  Device mLocalDevice;
    /**
     * Config edited in place by every row; a successful fetch for another channel replaces it
     * whole, so unsaved edits are lost.
     */
    private CFG_ALARMIN_INFO mAlarmInfo;
	private Integer mAlarmInCount = 0;
	private Integer mAlarmOutCount = 0;
    private int mDevcieID;
    private int mDvrType;
    private Broadcast mBroadcast;
	private DBHelper mDBHelper;
	/**
	 * Cleared when a config arrives with abFlashEn false; no code here sets it true again, so the
	 * flash rows stay hidden once they are hidden.
	 */
	private boolean mHasFlash = true;
    
    /**
     * Set when a disconnect arrives while the screen is paused, so that onResume can show the
     * dialog late.
     */
    private boolean mDisconnect = false;	
    /**
     * One-byte array used only as a lock object; it guards mState and mDisconnect between the
     * receiver and the lifecycle methods.
     */
    private byte[] mStateFlg = new byte[1];
    private ActivityState mState;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: startUP reads the intent extras and the animations, initUI binds the
        // views, and only then does initData post refreshes that touch those views.
        super.onCreate(savedInstanceState);
        startUP();
        setContentView(R.layout.alarm_motion_config);
        initUI();
        initData();

        //注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, filter);
    }

    @Override
	protected void onDestroy() {
		// clear() closes the DB helper and unregisters the receiver; unRegister nulls mBroadcast,
		// so a second run after exit() skips the unregister call.
		clear();
		super.onDestroy();
	}
    @Override
    protected void onPause() {
	    synchronized (mStateFlg) {
	        // The state is set under the lock so that a disconnect arriving at the same moment
	        // either sees Pause and defers, or sees Resume and shows the dialog.
	        mState = ActivityState.Pause;
	    }
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
        synchronized (mStateFlg) {
	        mState = ActivityState.Resume;
	        // Shows a disconnect that arrived while paused; confirming the dialog exits the
	        // screen.
	        if (mDisconnect) {
	            showMyDialog(R.string.dev_state_disconnected, true);
	        }
        }
        // Registers as the callback on every resume so that module results reach this instance.
        AlarmMotionModule.instance().setCallback(this);
    	super.onResume();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Cancelled helper screens leave both the config and the rows untouched.
    	if (resultCode == RESULT_OK) {
    		String second = getString(R.string.remote_second);
    		int delay = 0;
    		if (data != null) {
    			// Delay falls back to 0 when the result carries no data.
    			delay = data.getIntExtra("delay", 0);
			}
    		
    		// Alias of mAlarmInfo's handler, so each assignment below edits the config that save()
    		// sends.
    		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler; 
    		
    		switch (requestCode) {
			case OPENDETECT:
				// DetectShowActivity returns the 42 schedule strings in the format
				// openDetectActivity built; parseDetect writes them back into stuTimeSection.
				ArrayList<String> timeList = data.getStringArrayListExtra("time");
				parseDetect(timeList);
				break;
			case OPENDEJITTER:
				// The row shows the number followed by the seconds label, while the field stores
				// only the raw number.
				mDejitterText.setText(delay + second);
				handler.nEventLatch = delay;
				break;
			case OPENLIGHTDELAY:
				mLightDelayText.setText(delay + second);
				handler.nFlashLatch = delay;
				break;
			case OPENRECORDDELAY:
				mRecordDelayText.setText(delay + second);
				handler.nRecordLatch = delay;
				break;
			case OPENCHANNEL:
				int channelNum = data.getIntExtra("channelNum", 0);
				mPendingId = channelNum;
				// Picking another channel discards unsaved edits and reloads that channel's config
				// from the device; mCurrentId follows only when the fetch succeeds.
				getAlarm(channelNum, mAlarmInIndex, false);
				break;
			case OPENINCHANNGE:
				channelNum = data.getIntExtra("channelNum", 0);
				// The single-choice picker returns a zero-based input index; only the label and
				// mAlarmInIndex change, and insertView repaints from the current config without a
				// refetch.
				mAlarmInText.setText(mAlarmInNames[channelNum]);
				mAlarmInIndex = channelNum;
				insertView(mCurrentId, mAlarmInIndex);
				break;
			case OPENRECORDCHANNGE:
				int[] chooseChannes = data.getIntArrayExtra("usefulChannel");
				// The chosen indices are folded into the mask, with the previous mask passed as
				// the second argument; the abRecordMask flag is raised only when at least one
				// channel was chosen.
				handler.dwRecordMask = StringUtility.intArrayToMask(chooseChannes, handler.dwRecordMask);
				if (chooseChannes.length > 0) {
					handler.abRecordMask = true;
				}
				insertRecordChannels(chooseChannes);
				break;
			case OPENOUTDELAY:
				mAlarmOutDelayText.setText(delay + second);
				handler.nAlarmOutLatch = delay;			
				break;
			case OPENOUTCHANNGE:
				chooseChannes = data.getIntArrayExtra("usefulChannel");
				// Same handling as the record mask, applied to the alarm-output mask and its
				// abAlarmOutMask flag.
				handler.dwAlarmOutMask = StringUtility.intArrayToMask(chooseChannes, handler.dwAlarmOutMask);
				if (chooseChannes.length > 0) {
					handler.abAlarmOutMask = true;
				}
				insertAlarmOutChannels(chooseChannes);
				break;
			default:
				break;
			}
    	}
    }

	/**
	 * Reads the launch extras; deviceId defaults to -1 and both counts default to 0. Later code
	 * dereferences mAlarmInfo without a null check, so the intent is expected to carry
	 * "alarmMotionInfo".
	 */
	private void startUP() {
		UIUtility.checkInit(this);
		mDBHelper = new DBHelper();
		mDevcieID = getIntent().getIntExtra("deviceId", -1);
		mDvrType = getIntent().getIntExtra("dvrType", 0);
		
		mAlarmInCount = getIntent().getIntExtra("alarmInCount", 0);
		mAlarmOutCount = getIntent().getIntExtra("alarmOutCount", 0);
		mAlarmInfo = (CFG_ALARMIN_INFO) getIntent().getSerializableExtra("alarmMotionInfo");
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDevcieID);
		mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);   
	 	mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
	 	// The detail panel is set GONE only once the slide-out ends, so it stays visible while the
	 	// hide animation plays.
	 	mHideAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mDetailParent.setVisibility(View.GONE);
			}
		});
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes through exit() so that cleanup and the reverse transition run, rather than the
    	// default finish.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		exit();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    /**
     * Binds every row. Switch rows only flip their image tag locally, delay rows open
     * DelaySettingActivity with per-field bounds, and channel rows open ChannelChooseActivity.
     */
    private void initUI() {
    	TextView title = (TextView) findViewById(R.id.title_center);
    	title.setText(R.string.remote_type_alarm_linkage);
    	
    	ImageView btnBack = (ImageView)findViewById(R.id.title_left_image);
    	btnBack.setBackgroundResource(R.drawable.title_btn_back);
    	btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
    	ImageView title_right  = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		mChannelText = (TextView)findViewById(R.id.alarm_channel);
		mChannelLayout = findViewById(R.id.alarm_channel_layout);
		mChannelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENCHANNEL);
			}
		});
		
		mStartupImage = (ImageView) findViewById(R.id.alarm_startup);
		mStartupLayout = findViewById(R.id.alarm_startup_layout);
		mStartupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mStartupImage);
			}
		});
		
		mDetailImage = (ImageView) findViewById(R.id.alarm_detail);
		mDetailLayout = findViewById(R.id.alarm_detail_layout);
		mDetailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeDetail();
			}
		});
		mDetailParent = findViewById(R.id.alarm_detail_parent);
		
		mAlarmInText = (TextView)findViewById(R.id.alarm_in);
		mAlarmInLayout = findViewById(R.id.alarm_in_layout);
		mAlarmInLayout.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENINCHANNGE);
			}
		});
		
		mDetectText = (TextView)findViewById(R.id.alarm_detect);
		mDetectLayout = findViewById(R.id.alarm_detect_layout);
		mDetectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetectActivity();
			}
		});
		
		mDejitterText = (TextView) findViewById(R.id.alarm_dejitter);
		mDejitterLayout = findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dejitter range is 5 to 600 by default and 0 to 100 when mDvrType is 20.
				int min = 5;
				int max = 600;
				if ( 20 == mDvrType ) {
					min = 0;
					max = 100;
				}
				int delay = mAlarmInfo.stuEventHandler.nEventLatch;
				openDelayActivity(OPENDEJITTER, delay, min, max, getString(R.string.remote_dejitter)); 
			}
		});
		
		mSensorImage = (ImageView) findViewById(R.id.alarm_sensor);
		mSensorLayout = findViewById(R.id.alarm_sensor_layout);
		mSensorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mSensorImage);
			}
		});
		
		mLightImage = (ImageView) findViewById(R.id.alarm_flash_light);
		mLightLayout = findViewById(R.id.alarm_flashlight_layout);
		mLightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mLightImage);
			}
		});
		

		mLightDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
		mLightDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
		mLightDelayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nFlashLatch;
				// Flash and record delays are bounded to 10 to 300; the alarm-out delay allows 1
				// to 300.
				openDelayActivity(OPENLIGHTDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});
		

		mRecordImage = (ImageView) findViewById(R.id.alarm_record);
		mRecordLayout = findViewById(R.id.alarm_record_layout);
		mRecordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mRecordImage);
			}
		});
		
		mRecordDelayText = (TextView)findViewById(R.id.alarm_record_delay);
		mRecordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
		mRecordDelayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nRecordLatch;
				openDelayActivity(OPENRECORDDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});
		
		mRecordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
		mRecordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
		mRecordChannelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENRECORDCHANNGE);
			}
		});
		
		mAlarmOutImage = (ImageView) findViewById(R.id.alarm_alarmout);
		mAlarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
		mAlarmOutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mAlarmOutImage);
			}
		});

		mAlarmOutDelayText = (TextView)findViewById(R.id.alarm_alarmout_delay);
		mAlarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
		mAlarmOutDelayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nAlarmOutLatch;
				openDelayActivity(OPENOUTDELAY, delay, 1, 300, getString(R.string.remote_delay));
			}
		});
		
		mAlarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
		mAlarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
		mAlarmOutChannelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENOUTCHANNGE);
			}
		});
		
		mSnapImage = (ImageView) findViewById(R.id.alarm_alarmout_snap);
		mSnapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
		mSnapLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mSnapImage);
			}
		});
    }
    
    /**
     * Repaints every row from mAlarmInfo. channelId picks the channel label from mAlarmInNames,
     * and alarmIndex is shown one-based and zero-padded, so index 2 shows " 03"; the detect text
     * is cleared.
     */
    private void insertView(int channelId, int alarmIndex) {
    	CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
    	mChannelText.setText(mAlarmInNames[channelId]);
    	setSwitch(mStartupImage, mAlarmInfo.bEnable);
    	mAlarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", (alarmIndex + 1)));
    	String second = getString(R.string.remote_second);
    	mDetectText.setText("");
    	mDejitterText.setText(String.valueOf(handler.nEventLatch) + second);
    	// nAlarmType 1 turns the sensor switch on, and save() writes it back as 1 or 0.
    	boolean sense = mAlarmInfo.nAlarmType == 1 ? true : false;
    	setSwitch(mSensorImage, sense);
    	
    	
    	// Without flash capability both flash rows are hidden, and this branch never shows them
    	// again.
    	if (mHasFlash) {
    		setSwitch(mLightImage, handler.bFlashEnable);
			mLightDelayText.setText(String.valueOf(handler.nFlashLatch) + second);
		}
		else 
		{
			mLightLayout.setVisibility(View.GONE);
			mLightDelayLayout.setVisibility(View.GONE);
		}
    	setSwitch(mRecordImage, handler.bRecordEnable);
    	mRecordDelayText.setText(String.valueOf( handler.nRecordLatch) + second);
    	
    	// Each mask is converted to an array of channel indices and rendered as names.
    	int[] chnRec = StringUtility.getUseFulChns(handler.dwRecordMask);
    	insertRecordChannels(chnRec);
    	
    	setSwitch(mAlarmOutImage, handler.bAlarmOutEn);
    	mAlarmOutDelayText.setText(String.valueOf(handler.nAlarmOutLatch) + second);
    	chnRec = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
    	insertAlarmOutChannels(chnRec);
    	
    	setSwitch(mSnapImage, handler.bSnapshotEn);
    }
    
    /**
     * Builds space-separated names and skips indices past the name array; for example, {0, 5} with
     * four names yields only the first name.
     */
    private void insertRecordChannels(int[] channels) {
    	StringBuffer recordText = new StringBuffer();
    	for (int i = 0; i < channels.length; i++) {
    		int index = channels[i];
    		if(index < mChannelNames.length) {
    		recordText.append(mChannelNames[index] + " ");
    		}
    	}
    	mRecordChannelText.setText(recordText.toString());
    }
    
    /**
     * Builds the output names lazily when none exist yet. If channels is empty, no names get built
     * and the text row is left as it was.
     */
    private void insertAlarmOutChannels(int[] channels) {
    	if (null == mAlarmOutNames) {
    		getAlarmOutChannels(channels);
		}
    	if (null != mAlarmOutNames) {
    		StringBuffer recordText = new StringBuffer();
        	for (int i = 0; i < channels.length; i++) {
        		int index = channels[i];
        		if(index < mAlarmOutNames.length) {
            		recordText.append(mAlarmOutNames[index] + " ");
        		}
        	}
        	mAlarmOutChannelText.setText(recordText.toString());				
		}

    }
    
    /**
     * Single-input devices hide the channel-picker rows and restyle the remaining backgrounds so
     * the shortened list still looks grouped.
     */
    private void controlView() {
    	if(!mMutiChannel) {
    		mChannelLayout.setVisibility(View.GONE);
    		mRecordChannelLayout.setVisibility(View.GONE);
    		mStartupLayout.setBackgroundResource(R.drawable.preference_single_item);
    		mRecordDelayLayout.setBackgroundResource(R.drawable.preference_last_item);
    		mAlarmOutChannelLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The tag "on" or "off" is the state that save() reads; the selected flag drives the drawable.
     */
    private void setSwitch(ImageView imageView, boolean on) {
    	if (on) {
    		imageView.setTag("on");
    		imageView.setSelected(true);
		} else {
			imageView.setTag("off");
			imageView.setSelected(false);
		}
    }
    
    private final static String ON = "on";
    private final static String OFF = "off";
    /**
     * Flips the switch based on its tag, so the view must already carry a tag, such as one set by
     * setSwitch.
     */
    private void channgeSwitch( ImageView imageView) {
    	if(imageView.getTag().equals(OFF)) {
    		imageView.setTag("on");
    		imageView.setSelected(true);
    	}
    	else {
    		imageView.setTag("off");
    		imageView.setSelected(false);
    	}
    }
    
    /**
     * Showing makes the panel visible before animating it in; hiding only animates it out, and the
     * listener then sets it GONE.
     */
    private void channgeDetail() {
    	if(mDetailImage.getTag().equals(OFF)) {
    		mDetailImage.setTag(ON);
    		mDetailImage.setSelected(true);
    		mDetailParent.setVisibility(View.VISIBLE);
    		mDetailParent.startAnimation(mShowAnimation);
    	}
    	else {
    		mDetailImage.setTag(OFF);
    		mDetailImage.setSelected(false);
    		mDetailParent.startAnimation(mHideAnimation);
    	}
    }
    
    
    /**
     * For example, count 3 gives names ending in " 01", " 02" and " 03".
     */
    private void getAlarmInChannels(int count) {
    	String tmp = getString(R.string.remote_alarm_in);
    	mAlarmInNames = new String[count];
    	for (int i = 0; i < count; i++) {
    		String name = tmp + String.format(Locale.US, " %02d", (i+1));
    		mAlarmInNames[i] = name;
    	}
    }
    
    /**
     * Names use the numbers in channels directly, so {1, 2} gives " 01" and " 02"; an empty array
     * leaves the field unchanged.
     */
    private void getAlarmOutChannels(int[] channels) {
    	int count = channels.length;
    	if ( count > 0 ) {
    		String tmp = getString(R.string.fun_alarm_out);
        	mAlarmOutNames = new String[count];
        	
        	for (int i = 0; i < count; i++) {
        		String name = tmp + String.format(Locale.US, " %02d", channels[i]);
        		mAlarmOutNames[i] = name;
        	} 				
		}
    }
    
    /**
     * Flattens the 7×6 time sections day by day into 42 strings of the form "mask
     * HH:MM:SS-HH:MM:SS", for example "1 08:00:00-18:00:00".
     */
    private void openDetectActivity() {
    	ArrayList<String> timeList = new ArrayList<String>();
    	CFG_TIME_SECTION[][] stuNetSDKTime = mAlarmInfo.stuTimeSection;
    	for (int i = 0; i < 7; i++) {
    		for(int j = 0; j < 6; j++) {
    			String time = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", 
    					stuNetSDKTime[i][j].dwRecordMask,
    					stuNetSDKTime[i][j].nBeginHour,stuNetSDKTime[i][j].nBeginMin,stuNetSDKTime[i][j].nBeginSec,
    					stuNetSDKTime[i][j].nEndHour,stuNetSDKTime[i][j].nEndMin,stuNetSDKTime[i][j].nEndSec);
    			timeList.add(time);
    		}
    	}
    	Intent intent = new Intent();
    	intent.setClass(this, DetectShowActivity.class);
    	intent.putStringArrayListExtra("time", timeList);
    	startActivityForResult(intent, OPENDETECT);
    	overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    /**
     * Passes the current value and its bounds; the request code tells onActivityResult which field
     * the returned delay belongs to.
     */
    private void openDelayActivity(int index, int delay, int min, int max, String configTitle) {
    	Intent intent = new Intent();
    	intent.setClass(this, DelaySettingActivity.class);
    	intent.putExtra("delay", delay);
    	intent.putExtra("min", min);
    	intent.putExtra("max", max);
    	intent.putExtra("configTitle", configTitle);
    	
    	startActivityForResult(intent, index);
    	overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    /**
     * Input pickers send type 100 and a single preselected index; the record and output pickers
     * send the channels currently set in the mask, plus their names.
     */
    private void openChannelActivity(int type) {
    	Intent intent = new Intent();
    	String[] channelNames = null;
    	int[] channelIds = null;
    	CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler; 
    	switch (type) {
		case OPENCHANNEL:
			intent.putExtra("type", 100);
			channelIds = new int[] {mCurrentId};
			channelNames = mAlarmInNames;
			break;
		case OPENINCHANNGE:
			intent.putExtra("type", 100);
			channelIds = new int[] {mAlarmInIndex};
			channelNames = mAlarmInNames;
			break;
		case OPENRECORDCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwRecordMask);
			channelNames = mChannelNames;
			break;
		case OPENOUTCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
			channelNames = mAlarmOutNames;
			break;
		default:
			break;
		}
    	intent.putExtra("usefulChannel", channelIds);
    	intent.putExtra("channelNames", channelNames);
    	intent.setClass(this, ChannelChooseActivity.class);
    	startActivityForResult(intent, type);
    	overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    /**
     * Inverse of openDetectActivity: entries are read at index i*6+j, so day 1, slot 2 is entry 8;
     * the list needs at least 42 entries in that order.
     */
    private void parseDetect(ArrayList<String> timeList) {
    	CFG_TIME_SECTION[][] stuTimeSect = mAlarmInfo.stuTimeSection;
    	for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				String timeStr = timeList.get(i*6 + j);
				CFG_TIME_SECTION timeSection = stuTimeSect[i][j];
				getTimeByStr(timeStr, timeSection);
			}
		}
    }
    
    /**
     * Parses a string such as "1 08:00:00-18:00:00": the part before the space is the mask, then
     * it splits on "-" and ":". A string in another shape throws a NumberFormatException or an
     * index exception.
     */
    private void getTimeByStr(String timeStr, CFG_TIME_SECTION timeSection) {
    	String[] tmp = timeStr.split(" ");
    	int enbale = Integer.parseInt(tmp[0]);
    	timeSection.dwRecordMask = enbale;
    	String[] time = tmp[1].split("-");
    	String[] s = time[0].split(":");
    	String[] e = time[1].split(":");
    	timeSection.nBeginHour = Integer.parseInt(s[0]);
    	timeSection.nBeginMin = Integer.parseInt(s[1]);
    	timeSection.nBeginSec = Integer.parseInt(s[2]);
    	timeSection.nEndHour = Integer.parseInt(e[0]);
    	timeSection.nEndMin = Integer.parseInt(e[1]);
    	timeSection.nEndSec = Integer.parseInt(e[2]);
    }
    
    private void initData() {
    	if (mLocalDevice != null)
    	{
    		// More than one input counts as multi-channel, so 0 or 1 hides the channel rows.
    		if (mAlarmInCount > 1) {
        		mMutiChannel = true;
    		} else {
        		mMutiChannel = false;
    		}
    		
    		// The message is queued, so controlView runs after onCreate has finished and the views
    		// are laid out.
    		mHandler.sendEmptyMessage(CONTROLVIEW);
    		// Outputs are numbered from 1, so a count of 2 gives {1, 2}.
    		int[] alarmChannels=new int[mAlarmOutCount];
    		for (int i = 0; i < mAlarmOutCount; i++) 
			{
    			alarmChannels[i]=(i + 1);
			}
    		
    		getAlarmInChannels(mAlarmInCount);
    		getAlarmOutChannels(alarmChannels);
    		mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevcieID).toArray(new String[0]);
    		// The first load renders the config passed in the intent instead of fetching it from
    		// the device.
    		getAlarm(0, 0, true);
    	} 
    	else
    	{
			showToast(R.string.common_msg_connect_timeout);
		}
    }
    
    /**
     * When isFirst is false, it shows a progress dialog and starts an async fetch whose result
     * arrives in onGetAlarmInfoConfig. When isFirst is true, it renders the existing config
     * through REFRESHVIEW, with channel -1 mapped to 0.
     */
    private void getAlarm(int channelId, int alarmIndex, boolean isFirst) {
    	if (!isFirst) {
    		showProgressDialog(false, getString(R.string.common_msg_wait));
    		AlarmMotionModule.instance().getAlarmMotionInfoAsync(mLocalDevice, channelId);
		} else {
			
			if (!mAlarmInfo.stuEventHandler.abFlashEn) {
				mHasFlash = false;
			}
			
			Message  msg = new Message();
			if (channelId == -1) {
				channelId = 0;
			}
			msg.what = REFRESHVIEW;
			msg.arg1 = channelId;
			msg.arg2 = alarmIndex;
			mHandler.sendMessage(msg);
			
		}
    }
    
	/**
	 * Runs on the main thread and drops messages once the activity is finishing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case REFRESHVIEW:
					int channelId = msg.arg1;
					int alarmIndex = msg.arg2;
					insertView(channelId, alarmIndex);
					break;
				case CONTROLVIEW:
					controlView();
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Copies each switch tag into the config and sends the whole config for mCurrentId;
	 * onSetAlarmInfoConfig hides the dialog and reports the result.
	 */
	private void save() {
		showProgressDialog(false, getString(R.string.common_msg_wait));
		
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		mAlarmInfo.bEnable =  mStartupImage.getTag().equals("on");
		mAlarmInfo.nAlarmType =  mSensorImage.getTag().equals("on") ? 1 : 0;
		handler.bFlashEnable = mLightImage.getTag().equals("on");
		handler.bRecordEnable = mRecordImage.getTag().equals("on");
		handler.bAlarmOutEn = mAlarmOutImage.getTag().equals("on");
		handler.bSnapshotEn =  mSnapImage.getTag().equals("on");
		
		AlarmMotionModule.instance().setAlarmMotionInfo(mLocalDevice, mCurrentId, mAlarmInfo);
	}
	 /**
     * Shows a message dialog; confirming it closes the screen when exit is set.
     * 
     * @param msgId
     * @param exit
     */
    private void showMyDialog(final int msgId, final boolean exit) {
		// Posts to the UI thread because the broadcast path calls this too; it skips the dialog
		// when finishing and prints any exception thrown while showing it.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
		        try {
					new AlertDialog.Builder(AlarmMotionActivity.this)
			        .setTitle(R.string.common_msg_title)
			        .setMessage(msgId)
			        .setCancelable(false)
			        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                if (exit) {
			                    AlarmMotionActivity.this.exit();
			                }
			            }
			        })
			        .show();
				} catch (Exception e) {
					e.printStackTrace();
				}
		       
			}
		});
    }
    
    private void logOut() {
	}
	
    /**
     * Runs from exit() and again from onDestroy, so each step can run twice on that path.
     */
    private void clear() {
    	mDBHelper.close();
    	logOut();
    	unRegister();
    }
    
    /**
     * Cleans up, finishes, and plays the reverse slide transition.
     */
    private void  exit() {
    	clear();
    	finish();
    	overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    private enum ActivityState {
        Pause,
        Resume,
    }

	private void unRegister() {
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}
	
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// While paused it only records the disconnect; otherwise it shows the dialog at once.
			// Either way, the receiver then unregisters itself.
			if (intent.getAction().equals("disconnect")) {
				synchronized (mStateFlg) {
                    if (mState == ActivityState.Pause) {
                        mDisconnect = true;
                    }else{
                        showMyDialog(R.string.dev_state_disconnected, true);
                    }
				}
				
				unRegister();
			}
		}
	}
	/**
	 * On success it adopts the fetched config, commits mPendingId as the current channel, updates
	 * the flash capability and repaints while keeping mAlarmInIndex. On failure the old channel
	 * and config stay in place.
	 */
	public void onGetAlarmInfoConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo){
		hindProgressDialog();
		if (result == 0){
			mAlarmInfo = alarmInfo;
			mCurrentId = mPendingId;
			if (!mAlarmInfo.stuEventHandler.abFlashEn) {
				mHasFlash = false;
			}
			
			Message  msg = new Message();
			if (mCurrentId == -1) {
				mCurrentId = 0;
			}
			msg.what = REFRESHVIEW;
			msg.arg1 = mCurrentId;
			msg.arg2 = mAlarmInIndex;
			mHandler.sendMessage(msg);
		}else{
			showToast(R.string.common_msg_get_cfg_failed);
		}
	}
	
	/**
	 * Only reports the outcome; the local config keeps its edits whether the save succeeded or
	 * failed.
	 */
	public void onSetAlarmInfoConfig(int result){
		hindProgressDialog();
		if (result == 0){
			showToast(R.string.common_msg_save_cfg_success);
		}else{
			showToast(R.string.common_msg_save_cfg_failed);
		}
	}
}
