/*
 * Lets the user switch alarm push notifications on or off for one device and choose which
 * channels, alarm inputs and storage events send them, plus how a push is shown. When the device
 * is already subscribed, or the switch is turned on, a worker thread logs in to the device, builds
 * PushChild entries grouped under PushParent categories, and marks the ones already stored in
 * PushManager. Tapping a row opens CommonSpinnerFragment with an event id from 9 to 13, and
 * handleMessege writes the choice back into the isChecked flags. The title's right button gathers
 * the checked entries with getPushMap, registers with C2DM when needed, calls
 * PushHelper.startPushAlarm and rewrites the stored PushItems. Turning the switch off calls
 * stopPushAlarm and deletes them.
 */
package com.mm.android.direct.intelbrasPad.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerItem;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.c2dm.C2DMRegisterListenter;
import com.mm.android.direct.intelbrasPad.c2dm.C2DMessaging;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.PushItem;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PushConfigFragment extends BaseFragment implements C2DMRegisterListenter,BaseFragment.onKeyDownLister{

	/**
	 * Type strings used as keys in the map sent to the device and stored in PushItem.type;
	 * initPushList matches stored items against them.
	 */
	private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
	private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
	private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
	private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
	private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";	
	private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";

	/**
	 * Category ids of PushParent; the list click and initPushList switch on these rather than on
	 * row position.
	 */
	public static final int VEDIO_MOTION_ID = 0;
	public static final int VEDIO_BLIND_ID = 1;
	public static final int ALARM_LOCAL__ID = 2;
	public static final int STORAGE_ID = 4;
	
	/**
	 * Read once when the class loads and passed to C2DMessaging.register.
	 */
	private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
	/**
	 * Milliseconds; PERIOD * 30 gives the 30,000 ms wait for a registration callback.
	 */
	private static final int PERIOD = 1000;
	/**
	 * Preference flag written as true after a registration succeeds; while it is false, saving
	 * registers again even when an id is cached.
	 */
	private static final String PUSHUPDATE = "push_update";
	
	/**
	 * Index order must match the push_storage_type string array: initStorageList pairs index i of
	 * both, and initPushList checks mStorageList.get(j) for STORAGEPUSHTYPE[j].
	 */
	private static final String[] STORAGEPUSHTYPE = {
	PUSH_TYPE_STORAGE_NOT_EXIST,PUSH_TYPE_STORAGE_LOW_SPACE,PUSH_TYPE_STORAGE_FAILURE
   };

	private Activity mActivity;

	private ListView mListView;

	private ArrayList<PushItem> mPushList;

	private ArrayList<PushParent> mPushParents;

	private int mDeviceId;

	private Device mDevice;

	private TextView mDevcieNameText;

	private ImageView mSwitchBtn;

	private String[] mTypeArray;

	private int mAlarmInCount;

	/**
	 * Cached C2DM registration id; initDate sets it to null when it is older than 30 days.
	 */
	private String REGISITERID = null;

	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	private static final String PRETIME = "time";

	private View mSwitchOpenView;

	private CommonTitle mTitleLayout;

	private TreeViewAdapter mAdapter = null;

	private View mPushTypeLayout;

	private String[] mPushTypeArray;

	private TextView mPushTypeText;

	private ArrayList<SpinnerItem> mPushTypeList;

	/**
	 * Index into mPushTypeArray and mPushTypeList, where 0 is the preview entry;
	 * swichPushTypeByPosition converts it to the stored push type.
	 */
	private int mPushTypeIndex;

	/**
	 * Set when a save succeeds while this fragment is not visible, so that onStart does the
	 * navigation later.
	 */
	private boolean mIsInBackground = false;

	/**
	 * Filled on the worker thread in loginDevcieAndGetPushData; every item builder and
	 * initHasPushedItems read it, so they must run after it is set.
	 */
	private List<Channel> mChannels;

	/**
	 * Monitor shared between the save thread, which waits on it, and getRegisiterId, which sets
	 * and notifies it.
	 */
	private Event mEvent=new Event(false);

	private boolean mHasPushUpdate=false;

	/**
	 * 运动侦测
	 */
 	private ArrayList<PushChild> mVideoMotionList;

	/**
	 * 视频遮挡
	 */
	private ArrayList<PushChild> mVideoBlindList;

	/**
	 * 本地报警
	 */
	private ArrayList<PushChild> mAlarmLocalList;

	/**
	 * 盘符异常报警
	 */
	private ArrayList<PushChild> mStorageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.push_config_layout, container,
				false);
		initDate();
		initViewElement(view);		
		setOnBackKeyLister(this);
		return view;
	}

	public void onStart() {
		// A save that finished in the background is completed here: pop this screen and send
		// message 41 with the device id to the activity.
		super.onStart();
		if (mIsInBackground) {
			getFragmentManager().popBackStack();
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", mDeviceId);
			sendToActivity(41, bundle, R.id.main_fragment);
			mIsInBackground = false;
		}
	}

	private void initDate() {
		// With no "deviceId" argument the id is -1 and mDevice stays null.
		mActivity = getActivity();
		mDeviceId = this.getArguments().getInt("deviceId", -1);
		if (mDeviceId != -1) {
			mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		}
		mTypeArray = getResources().getStringArray(R.array.push_type);
		SharedPreferences preferences = mActivity.getSharedPreferences(
				PREFERENCE, 0);
		REGISITERID = preferences.getString(PREKEY, null);
		mHasPushUpdate = preferences.getBoolean(PUSHUPDATE, false);
		// With no stored time the default is now, so the elapsed time is about 0 and a cached id
		// is kept.
		long saveTime = preferences.getLong(PRETIME,
				System.currentTimeMillis());
		long time = System.currentTimeMillis() - saveTime;
		// 30L * 24 * 60 * 60 * 1000 = 2,592,000,000 ms; the long literal matters because this
		// exceeds the int maximum. An id saved 31 days ago gives about 2,678,400,000 ms elapsed,
		// so it is dropped.
		if (time - (30L * 24 * 60 * 60 * 1000) > 0) {
			REGISITERID = null;
		}
		initPushTypeItem();
	}

	/**
	 * One child per storage event type, each carrying the first channel's id and num 0, so at
	 * least one channel is needed.
	 */
	private void initStorageList() {
		mStorageList = new ArrayList<PushChild>();
		String[] storageArray = getResources().getStringArray(R.array.push_storage_type);
		for(int i=0 ;i<storageArray.length;i++){
			PushChild child = new PushChild(storageArray[i], mChannels.get(0).getId(), 0);
			child.type = STORAGEPUSHTYPE[i];
			mStorageList.add(child);
		}
	}	

	/**
	 * List order is display order. The parents hold the same ArrayList objects as mVideoMotionList
	 * and the others, so checks made through those fields show in the rows and in getPushMap.
	 */
	private void initPushParent() {
		mPushParents = new ArrayList<PushParent>();

		PushParent videoMotion = new PushParent();
		videoMotion.setTitle(mTypeArray[0]);
		videoMotion.setType(PUSH_TYPE_VIDEO_MOTION);
		videoMotion.setId(VEDIO_MOTION_ID);
		videoMotion.setPushItems(mVideoMotionList);
		mPushParents.add(videoMotion);

		PushParent videoBlind = new PushParent();
		videoBlind.setTitle(mTypeArray[1]);
		videoBlind.setType(PUSH_TYPE_VIDEO_BLIND);
		videoBlind.setId(VEDIO_BLIND_ID);
		videoBlind.setPushItems(mVideoBlindList);
		mPushParents.add(videoBlind);

		// The alarm category appears only when the login result reports at least one alarm input,
		// which is why clicks dispatch by category id.
		if (mAlarmInCount > 0) {
			PushParent alarmLocal = new PushParent();
			alarmLocal.setTitle(mTypeArray[2]);
			alarmLocal.setType(PUSH_TYPE_ALARM_LOCAL);
			alarmLocal.setId(ALARM_LOCAL__ID);
			alarmLocal.setPushItems(mAlarmLocalList);
			mPushParents.add(alarmLocal);
		}
		PushParent storageNotExist = new PushParent();
		storageNotExist.setTitle(getResources().getString(R.string.push_type_disk_alarm));
		// This category's own type is not sent; getPushMap uses each storage child's type as the
		// key instead.
		storageNotExist.setType("HDD Alarm");
		storageNotExist.setId(STORAGE_ID);
		storageNotExist.setPushItems(mStorageList);
		mPushParents.add(storageNotExist);
	}

	/**
	 * Builds the push-type choices with the preview entry first. With two display types the array
	 * is [preview, first, second] and the SpinnerItem ids are 1, 2, 3, one more than the index.
	 */
	private void initPushTypeItem() {
		String[] pushDisPlayTypeArray = getResources().getStringArray(R.array.push_display_type);
		mPushTypeArray = new String[pushDisPlayTypeArray.length + 1]; // 添加0-预览
		mPushTypeList = new ArrayList<SpinnerItem>();
		mPushTypeArray[0] = getString(R.string.fun_preview);
		for(int i=0;i<pushDisPlayTypeArray.length ;i++) {
			mPushTypeArray[i+1] = pushDisPlayTypeArray[i];
		}
		for(int i=0;i<mPushTypeArray.length ;i++){
			SpinnerItem pushType = new SpinnerItem(mPushTypeArray[i], i+1);
			mPushTypeList.add(pushType);
		}		
	}

	/**
	 * One child per channel; num is the channel number, which getPushMap sends to the device.
	 */
	private void initMotionItem() {
		mVideoMotionList = new ArrayList<PushChild>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushChild PushTypeChild = new PushChild(channel.getName(), channel
					.getId(), channel.getNum());
			PushTypeChild.type = PUSH_TYPE_VIDEO_MOTION;
			mVideoMotionList.add(PushTypeChild);
		}
	}

	/**
	 * Same shape as initMotionItem, tagged with the blind type.
	 */
	private void initBlindItem() {
		mVideoBlindList = new ArrayList<PushChild>();
		for (int i = 0; i < mChannels.size(); i++) {
			Channel channel = mChannels.get(i);
			PushChild PushTypeChild = new PushChild(channel.getName(), channel
					.getId(), channel.getNum());
			PushTypeChild.type = PUSH_TYPE_VIDEO_BLIND;
			mVideoBlindList.add(PushTypeChild);
		}
	}

	/**
	 * One child per alarm input; num is the 0-based input index i, and the title carries the
	 * 1-based number, so i = 0 gives the suffix " 01".
	 */
	private void initAlarmLocalItem() {
		mAlarmLocalList = new ArrayList<PushChild>();
		for (int i = 0; i < mAlarmInCount; i++) {
			Channel channel;
			// Alarm inputs beyond the channel count reuse the last channel's id; the device is told
			// the input's own index.
			if (i >= mChannels.size()) {
				channel = mChannels.get(mChannels.size() - 1);
			} else {
				channel = mChannels.get(i);
			}
			// 本地报警通道i(01,02...)
			String alarmTitle = mTypeArray[2] + " " +String.format(Locale.US, "%02d", i+1);
			PushChild push = new PushChild(alarmTitle,
					channel.getId(), i);
			push.setType(PUSH_TYPE_ALARM_LOCAL);
			mAlarmLocalList.add(push);
		}
	}

	/**
	 * Expects mDevice to be non-null, as the name text and the title read it right away.
	 */
	private void initViewElement(View view) {
		initTitle(view);
		mSwitchOpenView = view.findViewById(R.id.switch_open_layout);
		mDevcieNameText = (TextView) view
				.findViewById(R.id.push_config_device_name);
		mDevcieNameText.setText(mDevice.getDeviceName());
		mSwitchBtn = (ImageView) view
				.findViewById(R.id.push_config_enable_img);
		// A subscribed device loads its settings at once and shows the switch as on.
		boolean isPushed = PushManager.instance().isDeviceSubscribed(
				mDeviceId);
		if (isPushed) {
			loginDevcieAndGetPushData();
		}
		mSwitchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores a repeated tap on the same view within UIUtility's fast-click window.
				if(UIUtility.isFastDoubleClick(v.getId())){
					return;
				}
				// Selected means the switch is currently on, so this branch turns pushes off.
				if (mSwitchBtn.isSelected()) {
					// When subscribed, the device is told to stop before local records are
					// removed; otherwise only the screen state is reset.
					if (PushManager.instance().isDeviceSubscribed(mDeviceId)) {
						showConfirmAndCancelDialog(getActivity(),
								R.string.push_delete_push, new MyAlertDialog.OnClickListener() {

									public void onClick(MyAlertDialog dialog, int which) {
										showProgressDialog(
												getString(R.string.common_msg_connecting),false);
											new Thread() {
												@Override
												public void run() {
													// On a zero handle logDevice has already shown the
													// error dialog and dismissed the progress dialog.
													final LoginHandle loginHandle = logDevice();
													if (loginHandle.getHandle() != 0) {
														final boolean bStop = PushHelper.instance().stopPushAlarm(loginHandle.getHandle(), C2DMessaging.getRegistrationId(mActivity));
														mActivity.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// The fragment may have been hidden while the thread
																// ran, so only the dialog is dismissed then.
																if(!isVisible()){
																	hindProgressDialog();
																	return;
																}
																if (bStop) {
																	ArrayList<Integer> didList = new ArrayList<Integer>();
																	didList.add(mDeviceId);
																	PushHelper.instance().updateRePushDeviceID(mActivity, didList);
																	clearPusheditems();
																	PushManager.instance().delPushByDeviceId(mDeviceId);
																	mSwitchBtn.setSelected(false);
																	mSwitchOpenView.setVisibility(View.GONE);
																	mTitleLayout.setRightVisibility(View.GONE);
																	mAdapter.notifyDataSetChanged();
																	showToast(R.string.push_cancel_push);
																	// After a successful stop, leaves this screen and
																	// sends message 42 with the device id to the
																	// activity.
																	getFragmentManager().popBackStack();
																	Bundle bundle=new Bundle();
																	bundle.putInt("deviceId", mDeviceId);
																	sendToActivity(42, bundle, R.id.main_fragment);
																} else {
																	showToast(R.string.push_cancel_push_failed);
																}
																hindProgressDialog();
															}
														});
													}
												}
											}.start();
									}
								});
					}else {
						// Not subscribed on the device, so only the checks and the visible parts
						// are reset.
						clearPusheditems();
						mSwitchBtn.setSelected(false);
						mSwitchOpenView.setVisibility(View.GONE);
						mTitleLayout.setRightVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// The progress dialog is dismissed by loginDevcieAndGetPushData on success or
					// by logDevice on failure.
					showProgressDialog(getString(R.string.common_msg_wait),	false);
					loginDevcieAndGetPushData();
				}
			}
		});

		mPushTypeLayout = view.findViewById(R.id.push_config_pushtype_layout);
		mPushTypeText = (TextView) view.findViewById(R.id.push_config_pushtype_text);
		mPushTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Event id 9 opens a single-choice list; the result comes back in handleMessege
				// case 9.
				gotoSpinnerFragment(mPushTypeList, false, getResources()
						.getString(R.string.push_type), 9);
			}
		});

		mListView = (ListView) view.findViewById(R.id.common_list);
		mAdapter = new TreeViewAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatches on the category id, not the position, since the alarm row may be
				// absent and shift positions. The spinner gets copies from transferSpinnerItems,
				// and ids 10 to 13 route the result back to the matching list.
				switch(mPushParents.get(position).getId()){
				case VEDIO_MOTION_ID:gotoSpinnerFragment(transferSpinnerItems(mVideoMotionList), true, mPushParents.get(position).getTitle(), 10);
					break;
				case VEDIO_BLIND_ID:gotoSpinnerFragment(transferSpinnerItems(mVideoBlindList), true, mPushParents.get(position).getTitle(), 11);
					break;
				case ALARM_LOCAL__ID:gotoSpinnerFragment(transferSpinnerItems(mAlarmLocalList), true, mPushParents.get(position).getTitle(), 12);
					break;
				case STORAGE_ID:gotoSpinnerFragment(transferSpinnerItems(mStorageList), true, mPushParents.get(position).getTitle(), 13);
				}
				
			}			
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}});
	}
	
	/**
	 * Gets the login handle for this device from LoginHandleManager, where 0 means failure. Runs
	 * on worker threads, so the error dialog is posted to the UI thread; the handle is returned
	 * either way and callers check it.
	 */
	private LoginHandle logDevice(){
		final LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getLoginDeviceById(mDeviceId));
		if (loginHandle.getHandle() == 0) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						showConfirmDialog(mActivity, ErrorHelper.getError(
								loginHandle.getLoginResult().emErrorCode, mActivity),
								new MyAlertDialog.OnClickListener() {

									@Override
									public void onClick(MyAlertDialog dialog,
											int which) {
										dialog.dismiss();
									}
								});
						hindProgressDialog();
					}
				});
				
			}
		return loginHandle;
	}

	private void loginDevcieAndGetPushData() {
		// Order matters: item lists first, then initPushParent wraps them, then initPushList marks
		// stored items and sets mPushTypeIndex, and only then the UI shows them.
		new Thread(new Runnable() {
			public void run() {
				final LoginHandle loginHandle = logDevice();
				if (loginHandle.getHandle() != 0) {
					mChannels = ChannelManager.instance().getChannelsByDid(
							mDeviceId);
					// The alarm input count reported by the device decides how many alarm entries
					// and whether that category exists.
					mAlarmInCount = loginHandle.getLoginResult().deviceInfo.byAlarmInPortNum;
					initMotionItem();
					initBlindItem();
					initAlarmLocalItem();
					initStorageList();
					initPushParent();
					initPushList();
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mPushTypeText.setText(mPushTypeArray[mPushTypeIndex]);
							mPushTypeList.get(mPushTypeIndex).isChecked = true;
							mSwitchBtn.setSelected(true);
							mSwitchOpenView.setVisibility(View.VISIBLE);
							mTitleLayout.setRightVisibility(View.VISIBLE);
							mAdapter.notifyDataSetChanged();
						}
					});
					hindProgressDialog();
				}
			}
		}).start();
	}
	
	/**
	 * Unchecks everything, then empties each parent's list. Since those lists are the same objects
	 * as mVideoMotionList and the others, the category rows stay empty until
	 * loginDevcieAndGetPushData rebuilds them.
	 */
	private void clearPusheditems(){
		for(SpinnerItem type : mPushTypeList){
			type.isChecked = false;
		}
		for(PushChild child : mVideoMotionList){
			child.isChecked = false;
		}
		for(PushChild child : mVideoBlindList){
			child.isChecked = false;
		}
		for(PushChild child : mAlarmLocalList){
			child.isChecked = false;
		}
		for(PushChild child : mStorageList){
			child.isChecked = false;
		}
		for(PushParent parent : mPushParents){
			parent.getPushItems().clear();
		}
	}

	/**
	 * Copies title, id and check flag into new SpinnerItems; position k of the result is child k
	 * of the input, which handleSpinnerResult relies on.
	 */
	private ArrayList<SpinnerItem> transferSpinnerItems(ArrayList<PushChild> displayItems){
		ArrayList<SpinnerItem> spinerItems = new ArrayList<SpinnerItem>();
		for(PushChild item : displayItems){
			SpinnerItem spinerItem = new SpinnerItem(item.getTitle(), item.getId());
			spinerItem.isChecked = item.isChecked;
			spinerItems.add(spinerItem);
		}
		return spinerItems;
	}
	
	private void initPushList() {
		mPushList = new ArrayList<PushItem>();
		// Loads every stored push record for this device.
		mPushList = (ArrayList<PushItem>) PushManager.instance().getPushItemsByDid(mDeviceId);
		for (int i = 0; i < mPushParents.size(); i++) {
			PushParent pushBean = mPushParents.get(i);
			int id = pushBean.id;
			switch(id){
			case VEDIO_MOTION_ID:
			case VEDIO_BLIND_ID:
			case ALARM_LOCAL__ID:
				initHasPushedItems(pushBean);
				break;
			case STORAGE_ID:
				// Storage events match by type string only; the stored channel id is not compared.
				for(PushItem item : mPushList){
					for(int j=0;j<STORAGEPUSHTYPE.length ;j++){
						String string = STORAGEPUSHTYPE[j];
						if(item.getType().equals(string)){
							mStorageList.get(j).isChecked = true;
						}
						
					}
				}
			}
		}
		// With no stored records the push type falls back to index 0; otherwise the first record's
		// push type is used for the whole device, e.g. stored type 0 gives position 1.
		if(mPushList.size() == 0){
			mPushTypeIndex = 0;
		}else{
			mPushTypeIndex = swichPositionByPushType(mPushList.get(0).getPushType());
		}
		
		
	}

	/**
	 * Marks child j when a stored record has channel j's id and this category's type, so it relies
	 * on child j having been built from channel j.
	 */
	private void initHasPushedItems(PushParent pushBean) {
		ArrayList<PushChild> itemList = pushBean.getPushItems();
		String type = pushBean.getType();
		for (int j = 0; j < mChannels.size(); j++) {
			Channel channel = mChannels.get(j);
			for (PushItem item : mPushList) {
				if (channel.getId() == item.getChannelId() && item.getType().equals(type)) {
					itemList.get(j).isChecked = true;
				}
			}
		}
	}

	/**
	 * Wraps the list in a SpinnerAdapter and shows CommonSpinnerFragment in the right pane.
	 */
	private void gotoSpinnerFragment(ArrayList<SpinnerItem> list,
			boolean isMutSelect, String title, int requestCode) {
		SpinnerAdapter adapter = new SpinnerAdapter(list, isMutSelect,
				mActivity);
		CommonSpinnerFragment spinnerFragment = CommonSpinnerFragment
				.createInstance(adapter);
		Bundle data = getBundleByParams(title, isMutSelect, requestCode);
		spinnerFragment.setArguments(data);
		switchContent(spinnerFragment);
	}

	/**
	 * 将参数保存到bundle中
	 * 
	 * @param title
	 * @param isMutSelect
	 * @param requestCode
	 * @return
	 */
	private Bundle getBundleByParams(String title, boolean isMutSelect,
			int requestCode) {
		// The eventId value is the same number that handleMessege switches on as requestCode.
		Bundle data = new Bundle();
		data.putBoolean("isMutSelect", isMutSelect);
		data.putInt("eventId", requestCode);
		data.putString("title", title);
		return data;
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param view
	 */
	private void initTitle(View view) {
		mTitleLayout = (CommonTitle) view.findViewById(R.id.title_layout);
		// The back button only pops; the right (save) button stays invisible until
		// loginDevcieAndGetPushData has loaded the data.
		mTitleLayout.setTheme(0);
		mTitleLayout.setLeftVisibility(View.VISIBLE);
		mTitleLayout.setLeftListener(new TitleClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		mTitleLayout.setRightVisibility(View.INVISIBLE);
		mTitleLayout.setRightListener(new TitleClickListener() {
			public void onClick(View v) {
				if(UIUtility.isFastDoubleClick(v.getId())){
					return;
				}
				// An empty map means nothing is checked in any category, so nothing is sent.
				final HashMap<String,ArrayList<Integer>> maps = getPushMap();
				if (maps.size() == 0) {
					showToast(R.string.push_no_data);
				} else {
					showProgressDialog(	getString(R.string.common_msg_wait), false);
					new Thread(new Runnable() {
						public void run() {
							// Registers again when no id is cached, the id is empty, or no
							// registration has succeeded since the flag was stored.
							if (REGISITERID == null || REGISITERID.equals("")
									|| !mHasPushUpdate) {
								C2DMessaging.register(mActivity,	SENDER_ID);
								C2DMessaging.setListener(PushConfigFragment.this);
								Log.d("C2DM", "go to regsister");
								try {
									synchronized (mEvent) {
										// Waits up to 30,000 ms for getRegisiterId to notify; on a
										// timeout bSet stays false and the save fails below.
										mEvent.wait(PERIOD * 30);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								REGISITERID = C2DMessaging.getRegistrationId(mActivity);
								if (!mEvent.bSet || REGISITERID == null || REGISITERID.equals("")) {
									showToast(R.string.push_subscribe_failed);
									hindProgressDialog();
									return;
								} else {
									Log.d("C2DM", REGISITERID);
									SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCE, 0);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean(PUSHUPDATE, true);
									editor.commit();
								}
							}
							
							final LoginHandle loginHandle = logDevice();
							if (loginHandle.getHandle() != 0) {									
									// 推送有效时长
									long periodTime = 500654080L;
									boolean bStart = PushHelper.instance().startPushAlarm(
										loginHandle.getHandle(), REGISITERID, periodTime,
										maps,mDevice.getUid(),mDevice.getDeviceName());
								if (bStart) {			
									ArrayList<Integer> didList = new ArrayList<Integer>();
									didList.add(mDeviceId);
									PushHelper.instance().updateRePushDeviceID(mActivity, didList);
									
									// Deletes all records for the device and inserts only the
									// checked entries, so the stored set mirrors the screen.
									PushManager.instance().delPushByDeviceId(mDeviceId);
									for (PushParent pushBean : mPushParents) {
										ArrayList<PushChild> items = pushBean.getPushItems();
										for (PushChild item : items) {
											if (item.isChecked) {
												long endTime = System.currentTimeMillis()+periodTime;
												PushItem push = new PushItem(item.getId(), mDeviceId,
														mDevice.getUid(),item.getType(), swichPushTypeByPosition(mPushTypeIndex),endTime);
												PushManager.instance().insertPushItem(push);
											}
										}
									}
									showToast(R.string.push_push_success);
									// When hidden, onStart does the navigation the next time the
									// fragment starts.
									if(isVisible()){
										getFragmentManager().popBackStack();
										Bundle bundle=new Bundle();
										bundle.putInt("deviceId", mDeviceId);
										sendToActivity(41, bundle, R.id.main_fragment);
										mIsInBackground = false;
									}else{
										mIsInBackground = true;
									}
								} else{
									showToast( R.string.push_push_failed);
								}
								hindProgressDialog();

							} 
						}
					}).start();
				}}});

		mTitleLayout.setRightExVisibility(View.INVISIBLE);
		mTitleLayout.setTitleText(mDevice.getDeviceName());
	}

	/**
	 * Maps a list position to a stored push type: 0 (preview) becomes 2, 1 becomes 0, 2 becomes 1,
	 * and anything else 0.
	 */
	private int swichPushTypeByPosition(int position){
		int type = 0;
		switch(position){
		case 0:type = 2;break;
		case 1:type = 0;break;
		case 2:type = 1;break;
		}
		return type;
	}
	
	/**
	 * Inverse of swichPushTypeByPosition: type 2 gives position 0 and position 0 gives type 2
	 * again; unknown types give 0.
	 */
	private int swichPositionByPushType(int type){
		int position = 0;
		switch(type){
		case 0:position = 1;break;
		case 1:position = 2;break;
		case 2:position = 0;break;
	}
		return position;
	}
	
	/**
	 * Builds the map sent to the device: each category type maps to the nums of its checked
	 * children, e.g. motion channels 0 and 2 give "VideoMotion" to [0, 2]. Categories with nothing
	 * checked are left out, and each checked storage event is its own key with a null value.
	 */
	private HashMap<String, ArrayList<Integer>> getPushMap() {
		HashMap<String, ArrayList<Integer>> maps = new HashMap<String, ArrayList<Integer>>();
		for (PushParent pushParent : mPushParents) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			ArrayList<PushChild> childList = pushParent.getPushItems();
			if(pushParent.getId() == STORAGE_ID){
				for(PushChild child :childList){
					if(child.isChecked){
						maps.put(child.getType(), null);
					}
				}
			}else{
			for (PushChild pushChild : childList) {
				if (pushChild.isChecked) {
					list.add(pushChild.getNum());
				}
			}
			if(list.size()>0){
			maps.put(pushParent.getType(), list);
			}	
			}
		}			
		return maps;
	}

	/**
	 * Hides the current right-pane fragment and adds the new one on the back stack, so popping
	 * returns here. commitAllowingStateLoss lets the commit go through even after the activity has
	 * saved its state.
	 */
	private void switchContent(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment currentFragment = getFragmentManager().findFragmentById(
				R.id.right_fragment);
		ft.hide(currentFragment);
		ft.add(R.id.right_fragment, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives spinner results; a null bundle is ignored. Case 9 gives one "position", while cases
	 * 10 to 13 give an "indexList" of checked positions.
	 */
	public void handleMessege(int requestCode, Bundle data) {
		if (data != null) {
			switch (requestCode) {
			case 9:
				int position = data.getInt("position");
				for(SpinnerItem type : mPushTypeList){
					type.isChecked = false;
				}
				mPushTypeList.get(position).isChecked = true;
				mPushTypeText.setText(mPushTypeArray[position]);
				mPushTypeIndex = position;
				break;
			case 10:
				ArrayList<Integer> positions = data
						.getIntegerArrayList("indexList");
				handleSpinnerResult(mVideoMotionList, positions);
				break;
			case 11:
				ArrayList<Integer> positions1 = data
						.getIntegerArrayList("indexList");
				handleSpinnerResult(mVideoBlindList, positions1);
				break;
			case 12:
				ArrayList<Integer> positions2 = data
						.getIntegerArrayList("indexList");
				handleSpinnerResult(mAlarmLocalList, positions2);
				break;
			case 13:
				ArrayList<Integer> positions3 = data
				.getIntegerArrayList("indexList");
		        handleSpinnerResult(mStorageList, positions3);
		        break;
			}
		}
	}

	/**
	 * Unchecks the whole list, then checks each returned position; positions must be valid indexes
	 * into this list.
	 */
	private void handleSpinnerResult(ArrayList<PushChild> list,ArrayList<Integer> postions) {
		for (PushChild item : list) {
			item.isChecked = false;
		}
		for (Integer i : postions) {
			list.get(i).isChecked = true;
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * One row per PushParent, showing its title and the titles of its checked children.
	 */
	private class TreeViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Returns 0 before mPushParents is built on the worker thread.
			return mPushParents == null ? 0 : mPushParents.size();
		}

		public PushParent getItem(int position) {
			return mPushParents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the
			// convertView
			// supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				// Creates a ViewHolder and store references to the
				// children views
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.state = (TextView) convertView
						.findViewById(R.id.device_state);
				holder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
			PushParent pushBean = mPushParents.get(position);
			holder.icon.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("");
			holder.arrowIcon.setVisibility(View.VISIBLE);
			holder.arrowIcon
					.setImageResource(R.drawable.common_body_next);
			holder.name.setText(pushBean.getTitle());
			ArrayList<String> titles = new ArrayList<String>();
			for (PushChild item : pushBean.getPushItems()) {
				if (item.isChecked) {
					titles.add(item.getTitle());
				}
			}

			// Joins titles with two spaces and none after the last, e.g. A, B, C gives "A  B  C".
			if (titles.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < titles.size(); i++) {
					sb.append(titles.get(i));
					if (i == titles.size() - 1) {
						break;
					}
					sb.append("  ");
				}
				holder.state.setText(sb.toString());
			}

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView state;
			ImageView arrowIcon;
		}
	}

	/**
	 * A selectable entry: id is a channel id, num is the number sent to the device, and type is
	 * the category key.
	 */
	class PushChild {
		private String type;
		private boolean isChecked;
		private String title;
		private int id;
		private int num;

		public PushChild() {
		}

		public PushChild(String title, int id, int num) {
			this.title = title;
			this.id = id;
			this.num = num;
		}

		/**
		 * This form sets type but leaves num at 0.
		 */
		public PushChild(String title, String type, int id) {
			this.title = title;
			this.type = type;
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}
	}

	/**
	 * A category row: its id drives click dispatch, its type is the map key, and pushItems is
	 * shared with the matching list field.
	 */
	class PushParent {
		private int id;
		private String title;
		private String type;
		private ArrayList<PushChild> pushItems;

		public PushParent() {
			pushItems = new ArrayList<PushChild>();
		}

		public PushParent(int id, String title, String type) {
			this.id = id;
			this.title = title;
			this.type = type;
			pushItems = new ArrayList<PushChild>();
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public ArrayList<PushChild> getPushItems() {
			return pushItems;
		}

		public void setPushItems(ArrayList<PushChild> pushItems) {
			this.pushItems = pushItems;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	/**
	 * The id argument is not used; the save thread reads the id from C2DMessaging after waking.
	 * The flag is set before notify so the waiter sees bSet true.
	 */
	@Override
	public void getRegisiterId(String id) {
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Releases the login handle kept for this device.
		LoginHandleManager.instance().release(mDeviceId);
	}
	
	/**
	 * return true 拦截
	 */
	@Override
	public boolean onBackPressed() {
		getFragmentManager().popBackStack();
		return true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only the visible fragment receives back-key events; hiding removes this one as listener.
		if(!hidden){
			setOnBackKeyLister(this);
		}else{
			setOnBackKeyLister(null);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the listener so a destroyed view does not get back-key events.
		setOnBackKeyLister(null);
	}
	
}
