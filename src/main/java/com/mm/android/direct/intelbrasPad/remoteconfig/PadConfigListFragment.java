/*
 * Shows a list of remote configuration entries for one recorder and opens the matching settings
 * screen when an entry is tapped. onCreate reads the device id from the arguments, loads leaf
 * entries from a raw XML resource into mAllList and starts a QueryAlarmCapsTask. That task's
 * result removes entries the recorder cannot support and refreshes the adapter. Each tap shows a
 * wait dialog and starts an asynchronous fetch with this fragment as listener, and the matching
 * callback hides the dialog and starts the settings activity with the fetched data as intent
 * extras. mAllList is shared by the adapter, the click handler and the capability pruning, so a
 * row position is always an index into it.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.blinddetect.BlindDetectManager;
import com.mm.android.direct.intelbrasPad.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.intelbrasPad.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.motiondetect.MotionDetectManager;
import com.mm.android.direct.intelbrasPad.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.intelbrasPad.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.params.VideoStandar;
import com.mm.pc.loginManager.LoginHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener interface per kind of fetch is implemented here. The callbacks for writing
 * configurations and for other ConfigManager events have empty bodies.
 */
public class PadConfigListFragment extends BaseFragment implements EncodeManager.EncodeCallback, 
														AlarmMotionModule.AlarmMotionCallBack, QueryAlarmCapsTask.OnQueryAlarmCapsResultListener,
														GetMotionDetectTask.OnGetMotionDetectResultListener, GetBlindDetectTask.OnGetBlindDetectResultListener,
														GetRecordPlanTask.OnGetRecordPlanResultListener, ConfigManager.ConfigCallback{
   public static final String ACTION_INTENT_DISCONNECT = "disconnect";
   
	/**
	 * Set in onAttach, which runs before onCreate, so parseDemosXml can already use it for the
	 * package name and string lookups.
	 */
	private Activity mActivity;
	private ListView mListView; 
	private CommonTitle mTitle;
	private TreeViewAdapter mAdapter;

	/**
	 * Holds only child entries from the XML, in file order. The adapter renders it and the click
	 * listener indexes it by position, so every change must be followed by notifyDataSetChanged.
	 */
	private List<ListElement> mAllList = new ArrayList<ListElement>();
	
	 /**----------------- 初始化用户传入参数 ------------*/
	private Device mDevice;
	/**
	 * Stays 0 when the fragment has no arguments, and becomes -1 when the bundle lacks "deviceId".
	 */
	private int mDeviceId;
	
	/**
	 * These flags start permissive and are overwritten by OnQueryAlarmCapsResult; mHasFlash is
	 * also forwarded to the alarm linkage screen.
	 */
	private boolean mHasAlarm = true;
	private boolean mHasFlash = true;
	private boolean mHasPir = false;
	
	/**------------------选在加载不同界面------------*/
	private static final int EXPANDWIDTH = 35;//缩进的数量
	/**
	 * These ids are compared against the <id> parsed from each XML item, both in the click switch
	 * and in the capability pruning.
	 */
	private static final int MOTION_DETECT = 11;
	private static final int BLIND_DETECT = 12;
	private static final int FLASHLIGHT = 22;
	private static final int PASSWORD = 51;
	private static final int STREAM = 31;
	private static final int TIME_SECTION = 41;
	private static final int ALARM = 23;
	private static final int PIR_ALARM = 21;
	
	/**
	 * These are references into mAllList found by id in checkCaps, so the capability result can
	 * remove exactly those objects. If the XML has no such id they stay null, and removing null
	 * from a list without null elements removes nothing.
	 */
	private ListElement mPirAlarm = null;
	private ListElement mFlashAlarm = null;
	private ListElement mAlarm = null;
	
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化传参
		initDate();
		// Loading the list here lets the adapter created in onViewCreated see the entries at once;
		// the capability result prunes them later.
		checkCaps();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.config_list, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	    mListView = (ListView)view.findViewById(R.id.common_list);
	    mAdapter = new TreeViewAdapter(mActivity);
	    // The adapter reads mAllList directly rather than keeping its own copy.
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(mItemClickListener);
	    
	    initTitle(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initDate(){
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key gives -1, for which DeviceManager is expected to find no device, and
			// checkCaps then just closes its dialog.
			mDeviceId = bundle.getInt("deviceId", -1);
		}
	}
	
	private void initTitle(View view){
		mTitle = (CommonTitle) view.findViewById(R.id.common_title);
		mTitle.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				// The title's back button leaves the screen through the same path as the error
				// dialog, without clearing the progress dialog first.
				finish();
			}
		});
		mTitle.setRightVisibility(View.INVISIBLE);
		mTitle.setTitleText(getString(R.string.fun_remote_config));
	}
	
    /**
	 * 查报警能力集
	 */
	private void checkCaps(){
		// With no matching device no callback will arrive, so the method hides this dialog
		// itself before returning.
		showProgressDialog(getString(R.string.common_msg_connecting), false);
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		if(mDevice != null){
			// Clearing first keeps a repeated call from duplicating entries; the three references
			// are reset so none point to stale objects.
			mAllList.clear();
			mAllList.addAll(parseDemosXml());
			mPirAlarm = null;
			mFlashAlarm = null;
			mAlarm = null;
			
			// Each id check keeps the last element with that id if the XML repeats it.
			for(ListElement le : mAllList){
				if(le.getId() == PIR_ALARM){
					mPirAlarm = le;
				}
				
				if(le.getId() == FLASHLIGHT){
					mFlashAlarm = le;
				}
				
				if(le.getId() == PIR_ALARM){
					mPirAlarm = le;
				}
				
				if(le.getId() == ALARM){
					mAlarm = le;
				}
			}
			// The task reports on the UI thread through OnQueryAlarmCapsResult, which closes the
			// progress dialog opened above.
			QueryAlarmCapsTask task = new QueryAlarmCapsTask(mDevice, this);
			task.execute();
		}else{
			hindProgressDialog();
			return;
		}
	}
	
	/**
	 * On a non-zero error code, an error dialog is shown whose confirm button closes this
	 * fragment. On success, the optional entries the recorder lacks are pruned. Either way the
	 * list is redrawn. Example: alarmInCount 0 with hasFlash false removes the alarm and
	 * flashlight entries as well as the PIR one, leaving the rest in order.
	 */
	@Override
	public void OnQueryAlarmCapsResult(int  errorCode, int alarmInCount, boolean hasFlash) {
		hindProgressDialog();
		if(errorCode != 0){
			showMyDialog(ErrorHelper.getError(errorCode, mActivity), true);
		}else{//确定支持哪些项
			// Any positive input count, such as 4, keeps the alarm linkage entry, and 0 removes
			// it.
			mHasAlarm = alarmInCount > 0 ? true : false;
			// The FLASHLIGHT entry follows the recorder's capability. mHasPir is never set true, so
			// PIR_ALARM is always removed.
			mHasFlash = hasFlash;
			
			if(!mHasPir){
				mAllList.remove(mPirAlarm);
			}
			if(!mHasFlash){
				mAllList.remove(mFlashAlarm);
			}
			if(!mHasAlarm){
				mAllList.remove(mAlarm);
			}
			
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 显示提示消息
	 * 
	 * @param msg
	 * @param exit
	 */
	private void showMyDialog(final String msg, final boolean exit) {
		// Posting to the UI thread lets this be called from any thread. Nothing is shown once the
		// activity is finishing. setCancelable(false) leaves the confirm button as the only way to
		// close the dialog, so with exit true the fragment always closes afterwards.
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				if (!mActivity.isFinishing()) {
						try {
							// The progress dialog is dismissed again so it cannot stay above the
							// alert.
							hindProgressDialog();
							new AlertDialog.Builder(mActivity)
							.setTitle(R.string.common_msg_title)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (exit) {
										exit();
									}
								}
							}).show();
						} catch (Exception e) {
							// Any exception while building or showing the dialog is logged and
							// swallowed, and in that case no dialog appears and exit never runs.
							e.printStackTrace();
						}
				}
			}
		});
	}
	
	private void exit(){
		// The progress dialog is dismissed before the fragment leaves, so it does not outlive the
		// screen.
		clear();
		finish();
	};
	
	private void finish(){
		// This pops the top back-stack entry, which is what takes this fragment off screen when it
		// was shown through the back stack.
		getFragmentManager().popBackStack();
		getFragmentManager().beginTransaction().remove(this);
	}
	
	private void clear(){
		hindProgressDialog();
	}  
 
	/**
	 * Position indexes mAllList directly because the adapter shows it in the same order. Most
	 * entries show a wait dialog and start a fetch on channel 0, and the matching callback below
	 * hides the dialog and opens the screen. PASSWORD opens its activity at once, and an unknown
	 * id does nothing.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			int listelementId = mAllList.get(position).getId();
			
			switch (listelementId) {
			case MOTION_DETECT:{//动检
				showProgressDialog(getString(R.string.common_msg_wait), false);
				MotionDetectManager.instance().getMotionDetectConfig(mDevice,0, PadConfigListFragment.this);
				break;
			}
			case BLIND_DETECT:{//遮挡
				showProgressDialog(getString(R.string.common_msg_wait), false);
				BlindDetectManager.instance().getBlindDetectConfig(mDevice,0, PadConfigListFragment.this);
				break;
			}
			case FLASHLIGHT:{//补光灯
				showProgressDialog(getString(R.string.common_msg_wait), false);
				// ConfigManager is a shared singleton, so the callback is set again before each
				// request for the result to reach this fragment; the same applies to EncodeManager
				// and AlarmMotionModule below.
				ConfigManager.instance().setCallback(PadConfigListFragment.this);
				// An empty CFG_FLASH_LIGHT is passed as the object to fill, and
				// onGetNewDevConfigResult checks for this type before opening the screen.
				ConfigManager.instance().getNewDevConfigAsync(mDevice, 0, FinalVar.CFG_CMD_FLASH, new CFG_FLASH_LIGHT());
				break;
			}
			case PASSWORD: {//修改密码
				Intent intent = new Intent();
				// Only the id is passed, so the password screen loads the device itself.
				intent.putExtra("deviceId", mDeviceId);
				intent.setClass(mActivity, ModifyPasswordActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
				break;
			}
			case TIME_SECTION:{//预录时间段
				showProgressDialog(getString(R.string.common_msg_wait), false);
				RecordPlanManager.instance().getRecordPlanConfig(mDevice, 0, PadConfigListFragment.this);
				break;
			}
			case STREAM: {//流畅配置
				showProgressDialog(getString(R.string.common_msg_wait), false);
				EncodeManager.instance().setCallback(PadConfigListFragment.this);
				EncodeManager.instance().getEncodeConfigEx(mDevice,0);
				break;
			}
			case ALARM:{//报警联动
				showProgressDialog(getString(R.string.common_msg_wait), false);
				AlarmMotionModule.instance().setCallback(PadConfigListFragment.this);
				AlarmMotionModule.instance().getAlarmMotionInfoAsync(mDevice,0);
				break;
			}
			default: {
				break;
			}
			}
		}
	};
	
	/**
	 * 从配置文件中加载列表内容数据
	 */
	private List<ListElement> parseDemosXml() {
		// android.sax listeners are used here. Each child tag writes into one reused currentItem,
		// and the item end listener copies it into a new ListElement. A field therefore carries
		// over from the previous item when an item omits its tag. Only items whose parent is not
		// -1 are kept, so top-level groups never reach the list. Example: <parent>-1</parent>
		// marks a group and is skipped, while <parent>1</parent> gives a level 1 entry that is
		// kept.
		final List<ListElement> items = new ArrayList<ListElement>();
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		
		final ListElement currentItem = new ListElement(0, 0, "", true, true, 0, "", 0, false, 0, 0,0);
    	item.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// A fresh copy is needed because currentItem is overwritten by the next item.
				ListElement listElement = new ListElement(currentItem.getId(), currentItem.getNum(), currentItem.getName(),//
						 currentItem.isMhasParent(), currentItem.isMhasChild(), currentItem.getParent(), currentItem.getParentName(), currentItem.getLevel(), currentItem.isExpanded(), currentItem.getIsOnline(), currentItem.getIsFavorite(), currentItem.getGroupId());
						 
					 if (listElement.isMhasChild() == false) {
					        items.add(listElement);
					}
			}
   	});
    	item.getChild("id").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Non-numeric text makes parseInt throw inside the parse, and the catch below
				// turns that into a RuntimeException.
				currentItem.setId(Integer.parseInt(body));
			}
   	});
    	item.getChild("num").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				currentItem.setNum(Integer.parseInt(body));
			}
   	});
    	item.getChild("parent").setEndTextElementListener(new EndTextElementListener() {
    		@Override
			public void end(String body) {
				// A parent of -1 marks a top-level group with children at level 0; any other value
				// marks a child at level 1 under that parent id.
				if (Integer.parseInt(body) == -1) {
					currentItem.setMhasParent(false);
					currentItem.setMhasChild(true);
					currentItem.setLevel(0);
				} else {
					currentItem.setMhasParent(true);
					currentItem.setMhasChild(false);
					currentItem.setLevel(1);
				}
				currentItem.setParent(Integer.parseInt(body));
			}
   	});
    	item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The title text is a resource name, resolved in this app's package and shown as
				// the string it names. An unknown name gives id 0, on which getString throws.
				int resId = getResources().getIdentifier(body, null, mActivity.getPackageName());
				currentItem.setName(mActivity.getString(resId));
			}
   	});

      try {
         Xml.parse(this.getResources().openRawResource(R.raw.tele_config), Xml.Encoding.UTF_8, root.getContentHandler());
      } catch (Exception e) {
         // Any read or parse failure is rethrown unchecked, so onCreate fails instead of showing a
         // partial list.
         throw new RuntimeException(e);
      }
		
		return items;
	}
	
	/**
	 * Flat adapter over mAllList that shows only each entry's name; getItem returns the position
	 * itself rather than the element.
	 */
	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mAllList == null ? 0 : mAllList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Rows are inflated without a parent and reused through the ViewHolder tag, so
				// findViewById runs once per recycled row.
				convertView = mInflater.inflate(R.layout.changel_item, null);
				holder = new ViewHolder();
				holder.channelName = (TextView) convertView.findViewById(R.id.changel_item_cname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListElement l = mAllList.get(position);

			holder.channelName.setText(l.getName());
			return convertView;
		}

		class ViewHolder {
			TextView channelName;
		}
	}

	/**
	 * These four overrides have empty bodies because this screen only reads configurations.
	 */
	@Override
	public void OnSetNewDevConfigResult(int result) {
	}

	@Override
	public void OnQueryNewSystemInfoResult(int result, int channelNum, Object data) {
	}

	@Override
	public void OnQueryIOControlResult(int result, int ioCount, Object data) {
	}

	@Override
	public void handleMessege(int eventId, Bundle bundle) {
	}
	
	//--------------------------------------------------开关量报警配置-----------------------------------------//
	@Override
	public void onGetAlarmInfoConfig(int errorCode, LoginHandle loginHandle, Integer alarmInCount,
            Integer alarmOutCount, CFG_ALARMIN_INFO alarmMotionInfo) {
		// The dialog is dismissed in both branches. Only a visible fragment shows the error toast,
		// using a fixed error code rather than errorCode, or opens AlarmMotionActivity.
		if (isHidden()) {
			hindProgressDialog();
		} else {
			hindProgressDialog();
			if(errorCode != 0){
				showToast(ErrorHelper.getError(20003, mActivity));
			} else {
				Intent intent = new Intent();
				intent.putExtra("deviceId", mDeviceId);
				// The recorder type comes from the login result and is widened from a byte to an
				// int for the extra.
				intent.putExtra("dvrType", (int)loginHandle.getLoginResult().deviceInfo.byDVRType);
				intent.putExtra("alarmInCount", alarmInCount.intValue());
				intent.putExtra("alarmOutCount", alarmOutCount.intValue());
				intent.putExtra("alarmMotionInfo", alarmMotionInfo);
				// The flash capability from the earlier query goes along, so the alarm screen can
				// adapt to it.
				intent.putExtra("flashLightInfo", mHasFlash);
				intent.setClass(mActivity, AlarmMotionActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		}
	}

	@Override
	public void onSetAlarmInfoConfig(int errorCode) {
	}
	
	//---------------------------------------------补光灯----------------------------------------//
	@Override
	public void onGetNewDevConfigResult(int errorCode, int offset, final Object object) {
		// Only a CFG_FLASH_LIGHT result opens the flashlight screen; any other object from the
		// shared ConfigManager is ignored.
		hindProgressDialog();
		if (isHidden()) {
			return;
		}else{
			if(errorCode != 0){
				showToast(ErrorHelper.getError(20003, mActivity));
			}else{
				if(object instanceof CFG_FLASH_LIGHT){
					Intent intent = new Intent();
					intent.putExtra("deviceId", mDeviceId);
					intent.putExtra("flashLightInfo", (CFG_FLASH_LIGHT)object);
					intent.setClass(mActivity, FlashlightConfigActivity.class);
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
				}
			}
		}
	}
	
	//------------------------------------------动检-------------------------------------------------//
	@Override
	public void OnGetMotionDetectResult(int errorCode, LoginHandle loginHandle, int alarmOutCount, CFG_MOTION_INFO moionInfo) {
		// Unlike the alarm and flashlight callbacks, an error still opens the screen after the
		// toast, with a null motionDetect extra.
		if (isHidden()) {
			hindProgressDialog();
		} else {
			if(errorCode != 0){
				moionInfo = null;
				showToast(ErrorHelper.getError(20003, mActivity));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("dvrType", (int)loginHandle.getLoginResult().deviceInfo.byDVRType);
			intent.putExtra("motionDetect", moionInfo);
			intent.putExtra("alarmChannels", alarmOutCount);
			intent.setClass(mActivity, MotionDetectConfigActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			hindProgressDialog();
		}
	}
	
	//-------------------------------------------遮挡----------------------------------------------//
	@Override
	public void OnGetBlindDetectResult(int errorCode, LoginHandle loginHandle, int alarmOutCount, CFG_SHELTER_INFO blindDetectInfo) {
		if(isHidden()){
			hindProgressDialog();
		}else{
			if(errorCode != 0){
				blindDetectInfo = null;
				showToast(ErrorHelper.getError(20003, mActivity));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("dvrType", (int)loginHandle.getLoginResult().deviceInfo.byDVRType);
			// The shelter info uses the "motionDetect" key, the same one the motion screen
			// receives.
			intent.putExtra("motionDetect", blindDetectInfo);
			intent.putExtra("alarmChannels", alarmOutCount);
			intent.setClass(mActivity, BlindDetectConfigActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);  
			hindProgressDialog();
		}
	}

	//----------------------------------------------预录时间段-----------------------------------//
	@Override
	public void OnGetRecordPlanResult(int errorCode, CFG_RECORD_INFO recordInfo) { 
		// The flow is the same as for motion detect: on error the record plan screen still opens,
		// with a null recordPlan extra.
		hindProgressDialog();
		if(isHidden()){
			return;
		}else{
			if(errorCode != 0){
				recordInfo = null;
				showToast(ErrorHelper.getError(20003, mActivity));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("recordPlan", recordInfo);
			intent.setClass(mActivity, RecordPlanConfigActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		}
	}
	
	//---------------------------------------流畅-----------------------------//
	@Override
	public void onGetEncodeConfig(int errorCode, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities encodeCaps, VideoStandar videoStandard) {
		// ChannelConfigActivity is opened with only the device id, even after an error toast, so
		// that screen fetches the encode data itself.
		if(isHidden()){
			hindProgressDialog();
		}else{
			if(errorCode != 0){
				hindProgressDialog();
				showToast(ErrorHelper.getError(20003, mActivity));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mDeviceId);
			intent.setClass(mActivity, ChannelConfigActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);  
			hindProgressDialog();
		}
	}

	@Override
	public void onGetEncodeConfigEX(int errorCode, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities encodeCaps, VideoStandar videoStandard, ArrayList<String> channels) {
		// Same flow as onGetEncodeConfig, with the list of channel names added as an extra.
		if(isHidden()){
			hindProgressDialog();
		}else{
			if(errorCode != 0){
				hindProgressDialog();
				showToast(ErrorHelper.getError(20003, mActivity));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mDeviceId);
			intent.putStringArrayListExtra("channelNames", channels);
			intent.setClass(mActivity, ChannelConfigActivity.class);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);  
			hindProgressDialog();
		}
	}

	@Override
	public void onSetEncodeConfigEX(int errorCode) {
	}

	@Override
	public void onSetEncodeConfig(int errorCode) {
	}
}
