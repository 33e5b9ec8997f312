/*
 * Runs the live-preview screen: a multi-cell play window whose cells each hold a camera, a bottom
 * menu of per-window actions, a device list, several pop-ups and a PTZ panel. Player and window
 * callbacks, some of them off the UI thread, become numbered messages on mHandler, and
 * handlerMessage applies them to toolbar text, centre icons and menu state. LivePreviewManager
 * does the device work and reports back through the same handler. After most changes the open
 * channels are rewritten as views of type 2, which openAllChannel replays on a later start. In
 * view mode, saved views are paged through parallel lists indexed by mCurrentViewPage.
 */
package com.mm.android.direct.intelbrasPad.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.AppDefine.CENTER_ICON_MODE;
import com.mm.android.direct.intelbrasPad.DeviceListActivity;
import com.mm.android.direct.intelbrasPad.DeviceTalkActivity;
import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.FavListPopWindow;
import com.mm.android.direct.intelbrasPad.GuindManager;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.channelConfig.param.VideoStandar;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.Group;
import com.mm.android.direct.intelbrasPad.db.PushManager;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.list.ListFragmentManager;
import com.mm.android.direct.intelbrasPad.list.ListViewWidget;
import com.mm.android.direct.intelbrasPad.localSetting.LocalSettingManager;
import com.mm.android.direct.intelbrasPad.push.PushHelper;
import com.mm.android.direct.intelbrasPad.talk.TalkOutParam;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.SDCardUtil;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.contrast.Contrast;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.android.direct.intelbrasPad.widget.pageTips.PageTips;
import com.mm.android.direct.intelbrasPad.widget.rudder.CloudFunPan;
import com.mm.android.direct.intelbrasPad.widget.rudder.CloudFunPan.PTZCtrlType;
import com.mm.android.direct.intelbrasPad.widget.rudder.Rudder;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DirectCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.DirectRealTimeCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.IDisconnectEventListener;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.pc.player.Player;
import com.mm.pc.player.Player.ResultSource;
import com.mm.pc.playerManager.IEventListener;
import com.mm.pc.playerManager.Strategy;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowComponent.FlashMode;
import com.mm.uc.IWindowListener;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.EventType;
import com.mm.uc.IWindowListener.ZoomType;
import com.mm.uc.PlayWindow;
import com.mm.uc.WindowPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the player component, the contrast pop-up, the back key and device disconnects; these
 * interface callbacks are the entry points that feed the handler messages handled below.
 */
public class LivePreviewFragment extends BaseFragment implements IEventListener, View.OnClickListener, Contrast.OnSeekChangeListener, Contrast.OnResetListener, BaseFragment.onKeyDownLister, IDisconnectEventListener {

	/**
	 * Root for saved media under external storage: recordings go to its video/ subfolder, and
	 * channel thumbnails go to .chnthumb/ named deviceId_channelId.jpg.
	 */
	private static final String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";
	// 存储通道缩略图的文件父目录
    private static final String CHNPICTURE_THM = PICTUREPATH + ".chnthumb/";
	/**
	 * Player indexes at or above this value belong to the instant-playback camera attached to a
	 * window with addBrotherCamera; getWindowIndexByIndex subtracts it, so player index 10003 maps
	 * back to window 3.
	 */
	private static final int BASE_BROTHER_INDEX = 10000;
	private static final String TAG = "LivePreview";
	
	private Activity mActivity; 
	private View mRootView;
	private RelativeLayout mPlayWindowParent;
	private RelativeLayout mPortraitCloud; 
	private PlayWindow mPlayWindow;
	private ListViewWidget mListView;
	private FavListPopWindow mPopFavListView; 
	private ImageView mMenuSound; 
	private ImageView mMenuTalk;
	private ImageView mMenuFullScreen;
	private ImageView mMenuSplit;
	private LinearLayout mBottomMenuView;
	private RelativeLayout mTitleView;
	private TextView mTitleCenter;
	private HorizontalScrollView mMenuView; 
	private PageTips mHorTipsSwitch;
	private PlayerComponent mPlayerComponent;
	private LivePreviewManager mLivePreviewManager; 
	private IWindowComponent mWindowComponent;
	private View mListViewLy; 
	private ImageView mMenuSnap;
	private ImageView mMenuRecord;
	private ImageView mMenuRealTime;
	private ImageView mMenuAlarm;
	private ImageView mMenuCloud;
	private ImageView mMenuStream;
	private ImageView mMenuColor;
	private PopupWindow mPopFavoriteView;
	private PopupWindow mPopDeleteView;
	private ImageView mMenuFavorite;
	private ImageView mMenuSplit4;
	private ImageView mMenuSplit6;
	private ImageView mMenuSplit9;
	private ImageView mMenuSplit16;
	private PopupWindow mPopSplitView;
	private Contrast mContrast;
	private PopupWindow mPopContrastView;
	private ImageView mMemorySwitch;
	private ImageView mStreamHDMenu; 
	private ImageView mStreamSDMenu;
	private PopupWindow mPopStreamView; 
	private Rudder mCloudRudder;
	private CloudFunPan mCloudFunView;
	private GuindManager mGuindManager; 
	
	/**
	 * Set in initData and cleared in onDestroy, so it is non-null only between those two calls.
	 */
	public static LivePreviewFragment instance = null; 
	
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;
	private Animation mHideListViewAnimation;
	private Animation mShowListViewAnimation;
	
	private View mMenuCloudLy;
	
	private View mPushDividerView; 
	
	private int mScreenWidth;
	private int mScreenHeight;
	private int mCurrentPage = 0;
	private int mTotalPages = 1;
	private int mPageCellnum = 0;
	private String mPushMsg = null;
	/**
	 * 4 for normal preview; in push mode it takes the bundle's pushType, which defaults to 2.
	 */
	private int mFragmentMode = 4;
	private int mCaptureMode = 0;
	/**
	 * PTZ speed from local settings, passed as the step byte to the direction and lens commands.
	 */
	private int mPTZStep = 5;
	/**
	 * Seconds of history replayed by instant playback; initData replaces this default from the
	 * realtime setting.
	 */
	private int mPrePlaybackTime = 15;
	private int mPrePlaybackRes;
	private int mShowSecond = 0;
	/**
	 * Device id of the active talk, set by message 107 and reset to -1 when talk stops or fails.
	 */
	private int mTalkDeviceId = -1;
	/**
	 * Window showing instant playback, or -1. It is set only when message 104 reports success, so
	 * between the menu click and that message mIsPlayback is already true while this is still -1.
	 */
	private int mPlaybackIndex = -1; 
	private int mCurrentViewPage = 0;
	/**
	 * Split count that was in use before a single-cell view page was shown; onWindowDBClick passes
	 * it back to setSplitMode.
	 */
	private int mBeforViewModeOne = -1;
	private int mSurfaceRootWidth;
	private int mSurfaceRootHeight;
	
	private boolean mIsFullMode = false;
	private boolean mbHideHorMenu = false;
	private boolean mIsFirst = true;  
	private boolean mIsSecPlaybackReq = false; //应用层二次重试标记

	/**
	 * mViewIds, mViewSplits and mViewChnArrays are parallel: position i in each describes the same
	 * saved view, and mCurrentViewPage indexes all three.
	 */
	private List<List<ViewChannel>> mViewChnArrays; 
	private List<Integer> mViewSplits;
	private ArrayList<Integer> mViewIds;
	
	private IWindowListener.Direction mPTZPreDirection = IWindowListener.Direction.Unkown_Value;
	private boolean mIsPortrait = true; // 默认是竖屏 
	private boolean mIsPushEvent = false;
	private boolean mIsShowDeviceList = false; 
	
	private boolean mIsCloudMode = false;  //true 展示云台面板
	private boolean mIsOpenDialog = false; // true 已经打开dialog
	private boolean mIsViewMode = false; //当前视图模式 
	private boolean mIsPlayback = false; //当前即时回放状态
	private boolean mIsOpenAudio = false; //对讲停止后是否需要打开音频
	/**
	 * The object gotoGuide synchronises on; it becomes false after the first playback so the guide
	 * event is sent once.
	 */
	private Boolean mIsShowGuid = true;
	private boolean mIsStartTalk = false;  // 对讲请求进行中
		
	/**
	 * Window the menu actions apply to; kept in step with the selection by onSelectWinIndexChange
	 * and onPageChange.
	 */
	private int mCurrentIndex; 
	
	Runnable showDeviceListTask = new Runnable() {
		@Override
		public void run() {
			openDeviceList("single");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	/**
	 * Prepares state before any view exists: window flags that keep the screen on, the four menu
	 * animations, the screen size, and three values read once from local settings. It then decides
	 * what plays at startup: a push bundle, a fast-preview channel list, or else the remembered
	 * channels. Playback is posted to mHandler rather than run here; the posted work uses
	 * mLivePreviewManager, which is created in onCreateView.
	 */
	private void initData() {  
		mViewChnArrays =  new ArrayList<List<ViewChannel>>(); 
		mViewSplits = new ArrayList<Integer>(); 
		mCurrentIndex = 0;
		instance =  this; 
		mActivity = getActivity(); 
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mHideHorMenuAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),R.anim.slide_top_to_bottom);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),R.anim.slide_bottom_to_top);
		mHideListViewAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),R.anim.menu_slide_left);
		mShowListViewAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),R.anim.menu_slide_right);
		getScreenSize(); 
		LocalSettingManager localSettingManager = LocalSettingManager.instance(mActivity.getSharedPreferences("dss_config",Context.MODE_PRIVATE), null);
		mCaptureMode = localSettingManager.getCaptureMode();
		mPTZStep = localSettingManager.getPTZStep();
		int timeMode = localSettingManager.getRealTime(); 
		// The settings singleton is released right after the three reads, so any later settings
		// read must create it again.
		LocalSettingManager.destroy();
		// Maps the setting index n in 0..11 to 5*(n+1) seconds and the matching menu icon; for
		// example 3 gives 20 seconds. Any other value falls back to 15 seconds.
		switch (timeMode) {
		case 0:
			mPrePlaybackTime = 5;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime5;
			break;
		case 1:
			mPrePlaybackTime = 10;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime10;
			break;
		case 2:
			mPrePlaybackTime = 15;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime15;
			break;
		case 3:
			mPrePlaybackTime = 20;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime20;
			break;
		case 4:
			mPrePlaybackTime = 25;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime25;
			break;
		case 5:
			mPrePlaybackTime = 30;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime30;
			break;
		case 6:
			mPrePlaybackTime = 35;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime35;
			break;
		case 7:
			mPrePlaybackTime = 40;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime40;
			break;
		case 8:
			mPrePlaybackTime = 45;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime45;
			break;
		case 9:
			mPrePlaybackTime = 50;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime50;
			break;
		case 10:
			mPrePlaybackTime = 55;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime55;
			break;
		case 11:
			mPrePlaybackTime = 60;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime60;
			break;
		default:
			mPrePlaybackTime = 15;
			mPrePlaybackRes = R.drawable.livepreview_menu_realtime15; 
			break;
		}
		
		// 检测是否需要提示重新推送
		checkRepush();
		
		// Arguments mean a push event or a fast preview; both checks run, and a bundle that is
		// neither plays nothing. With no arguments the remembered channels are reopened.
		Bundle bundle = getArguments();
		if (bundle!=null) {
			// 推送消息
			checkPush(bundle);
			// 快速预览 登录后播放
			checkFastPreview(bundle);
		} else {
			// 记忆播放 登录后播放
			checkMemeory();
		}
		// Push mode does not register this fragment for back keys, so onBackPressed is not hooked
		// up there.
		if (!mIsPushEvent) {
			// 非推送模式下监听返回键
			this.setOnBackKeyLister(this);
		}
		// Registered here and removed in onDestroy; onDisConnect may arrive on another thread and
		// moves its work to the UI thread.
		LoginHandleManager.instance().addDisconnectEvent(this);
	}
	
	/**
	 * 记忆播放：通过消息队列打开所有已保存的通道
	 */
	private void checkMemeory() {
		// Deferred through the handler instead of running inline, because openAllChannel needs the
		// play component and manager that onCreateView builds.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				openAllChannel();
			}
		});
	}
	
	/**
	 * @describe: 检测是否需要提示用户重新设置推送
	 */
	private void checkRepush() {
		// The notice state is read first and marked as given straight after, whether or not a
		// dialog follows; the dialog appears only when a notice is due and push records exist.
		boolean isNeedNotice = PushHelper.instance().isNoticeRePush(mActivity);
		PushHelper.instance().setHasNoticedRePush(mActivity);
		if (isNeedNotice) {
			// 需要提示用户
			if (PushManager.instance().hasRecord()) {
				showRePushDialog();
			}
		}
	}
	
	/**
	 * 延时提示用户重新推送，确认后跳转到推送配置
	 */
	private void showRePushDialog() {
		// Shows the prompt 500 ms later; confirming opens the push configuration with isRepush
		// set. The dialog is built with getActivity() at run time rather than the cached
		// mActivity.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LivePreviewFragment.showConfirmAndCancelDialog(
						getActivity(), R.string.push_update_prompt, new MyAlertDialog.OnClickListener() {

							@Override
							public void onClick(MyAlertDialog dialog, int id) {
								mActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Bundle bundle = new Bundle();
										bundle.putBoolean("isRepush", true);
										MainActivity.getInstance().goPushConfigFragment(bundle);
									}
								});
							}
						});
			}
		}, 500);
		
	}
	
	/**
	 * Reads isPushEvent and, for a push, the raw message and pushType; the channel itself is
	 * opened later on the handler by openPushRealPlay.
	 */
	private void checkPush(Bundle bundle) {
		mIsPushEvent = bundle.getBoolean("isPushEvent", false); 
		if (mIsPushEvent) { 
			mPushMsg = bundle.getString("msg");
			mFragmentMode = bundle.getInt("pushType", 2);
			LogHelper.d("pushType", "pushType:"+mFragmentMode, null);
			mHandler.post(new Runnable() { 
				@Override
				public void run() {
					openPushRealPlay();
				}
			});
		} else {
			mFragmentMode = 4;
		}
	} 
	
	private void checkFastPreview(Bundle bundle) {
		// A non-empty channelIds list is played through playChannels; a missing or empty list does
		// nothing.
		final  ArrayList<Integer> channelIds = bundle.getIntegerArrayList("channelIds"); 
    	if (null != channelIds && !channelIds.isEmpty()) {
    		 mHandler.post(new Runnable() { 
 				@Override
 				public void run() {
 					playChannels(channelIds); 
 				}
 			});
    	}
	}
	
	private void openPushRealPlay() {
		LogHelper.d("pushReaPlay", "监视推送信息："+mPushMsg, null);
		// The message is split on "::" and its second and third fields are parsed as device id and
		// channel number; fewer than three fields or non-numeric text throw here.
		String[] pushMsg = mPushMsg.split("::");
		String strDevID = pushMsg[1];
		String strChnNum = pushMsg[2];
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(strDevID),Integer.parseInt(strChnNum));
		// An unknown channel is reported as message 103 for the current window, which puts the
		// error text on its toolbar with a refresh icon.
		if (null == channel) {
			Bundle bundle = new Bundle();
			bundle.putInt("num", mCurrentIndex);
			String error = mActivity.getString(R.string.push_chn_not_exist);
			bundle.putString("textName", error);
			sendMessage(mHandler, 103, bundle);
		} else {
			gotoGuide();
			int channelId = channel.getId();
			// The pushed channel plays in mCurrentIndex, which initData set to 0 unless the
			// selection has changed since.
			mLivePreviewManager.playChannel(mCurrentIndex, channelId);
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	 
    	// initViewElement creates mPlayerComponent, so setStrategy and the manager's
    	// setPlayerComponent must come after it.
    	View view = inflater.inflate(R.layout.livepreview_fragment_layout, container, false);
    	initViewElement(view);
    	setStrategy();
    	mLivePreviewManager = new LivePreviewManager(mActivity);
    	mGuindManager = GuindManager.instance(mActivity);
    	mLivePreviewManager.setHandler(mHandler);
    	mLivePreviewManager.setPlayerComponent(mPlayerComponent);
		return view;  
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Installs a player strategy with two fixed entries before any camera plays.
     */
    private void setStrategy() { 
    	Strategy strategy = new Strategy();
    	strategy.add(1004, 0, 1);
    	strategy.add(1004, 1, 1);
    	mPlayerComponent.setStrategy(strategy);
    }
    
	@Override
	public void handlerMessage(Message msg) {
		// Messages that arrive while the fragment is hidden are dropped, not queued, so a result
		// posted then never reaches its window. Every case runs inside one try block whose
		// exceptions are only printed.
		if (!isVisible()) return; 
		super.handlerMessage(msg);
		try {
			int num; 
			switch (msg.what) {
			case 102: //播放成功
				num = msg.getData().getInt("num");
				int viewId = msg.getData().getInt("viewId", -1);
				// A result is applied only if its window is on the current page and, in view mode,
				// its view id matches the view page on screen; results for a window that has been
				// paged away are skipped.
				if (checkInCurrentViewPage(viewId) && mLivePreviewManager.checkInCurrentPage(num)) {
					String textName = msg.getData().getString("textName"); 
					mWindowComponent.setToolbarText(num, textName); 
					mLivePreviewManager.setIconMode(CENTER_ICON_MODE.NONE, num); 
					mPlayerComponent.enableEZoom(num);
				}  
				break;  
				
			case 103:  // 播放失败
				num = msg.getData().getInt("num"); 
				viewId = msg.getData().getInt("viewId", -1);
				if (checkInCurrentViewPage(viewId) && mLivePreviewManager.checkInCurrentPage(num)) {
					String textName = msg.getData().getString("textName");
					mWindowComponent.setToolbarText(num, textName);
					mLivePreviewManager.setIconMode(CENTER_ICON_MODE.REFRASH, num);
				}  
				break;
				// 即时回放
			case 104:
				num = msg.getData().getInt("num");
				viewId = msg.getData().getInt("viewId", -1);
				if (checkInCurrentViewPage(viewId) && mLivePreviewManager.checkInCurrentPage(num)) {
					String textName = msg.getData().getString("textName"); 
					mWindowComponent.setToolbarText(num, textName); 
					mLivePreviewManager.setIconMode(CENTER_ICON_MODE.NONE, num); 
					mPlayerComponent.enableEZoom(num);
					// Only this success path records which window is in playback; changleMenuState
					// then lights the playback button and disables stream, alarm and colour for
					// that window.
					mPlaybackIndex = num;
					changleMenuState(num);
					LogHelper.d("playback", "即时回放成功", null);
					
				}
				break;
				
			case 105: {
				num = msg.getData().getInt("num");
				viewId = msg.getData().getInt("viewId", -1); 
				if (!checkInCurrentViewPage(viewId) || !mLivePreviewManager.checkInCurrentPage(num)) {
				   break;
				}
					String textName = msg.getData().getString("textName");
					mWindowComponent.setToolbarText(num, textName);
					String errorString = msg.getData().getString("error"); 
					showToast(errorString); 
					mLivePreviewManager.setIconMode(CENTER_ICON_MODE.NORMAL, num); 
					// 即时回放失败，切回监视
					mIsPlayback = false; 
					// Clearing the retry flag lets the next playback attempt retry once more after
					// the stream-type switch in onPlayerResult.
					mIsSecPlaybackReq = false;
					mPlaybackIndex = -1;  
					changleMenuState(num);
					// switchPlayer(num, true) returns the window to its real-time camera before it
					// restarts; the same pair of calls is used where playback is ended by the user
					// or reaches its end.
					mPlayerComponent.switchPlayer(num, true);
					mPlayerComponent.playAsync(num);
					LogHelper.d("playback", "即时回放失败，跳转到监视----"+textName, null);
				break;
			}
				

			case 106: {   
				// Posted by onMoveWindowEnd after a dragged camera is removed; the window returns
				// to its empty look, and playback state that pointed at it is cleared.
				num = msg.arg1;
				mLivePreviewManager.setIconMode(CENTER_ICON_MODE.NORMAL, num);
				mWindowComponent.notifyStopVideo(num);
				mWindowComponent.cleanToolbarText(num); 
				// 正在即时回放的窗口被删除
				if (mIsPlayback && mPlaybackIndex == num) {
					mIsPlayback = false; 
					mPlaybackIndex = -1; 
					changleMenuState(num);
				}
				break;
			} 
			 
			case 107: 
				// Talk started: arg2 carries the talk device id and arg1 a window index, or -1
				// when no toolbar button should flash; toolbar button 1 is the talk indicator.
				// Clearing mIsStartTalk lets onTalkClick act again.
				mIsStartTalk = false; 
				hindProgressDialog();
				LogHelper.d(TAG, "对讲成功", null);
				this.mTalkDeviceId = msg.arg2;
				if (msg.arg1 != -1) {
					mPlayerComponent.startToolbarBtnFlash(msg.arg1, 1, FlashMode.Normal);
				}
				mMenuTalk.setSelected(true);
				break;
				
			case 108: {
				// Talk failed: the start guard is cleared so the button can be pressed again, and
				// the shown text comes from the talk-specific error mapping.
				mIsStartTalk = false; 
				hindProgressDialog();
			    mTalkDeviceId = -1;
				int errorCode = msg.arg1;
				showToast(ErrorHelper.getTalkError(errorCode, mActivity));
				LogHelper.d(TAG, "对讲失败 "
						+ " 原因：" + ErrorHelper.getTalkError(errorCode, mActivity)
						+ "errorCode:" + ErrorHelper.getError(INetSDK.GetLastError(), mActivity), null);
				mMenuTalk.setSelected(false);
				break;
			}
				
			case 109:
                // msg.obj must be a Boolean; when it is true the progress dialog is left showing.
                boolean isChildTask = (Boolean) msg.obj;
				if (!isChildTask) { 
					hindProgressDialog();
				}
				LogHelper.d(TAG, "停止对讲成功", null);
				// The login handle reference for the talk device is released before the id is
				// cleared.
				LoginHandleManager.instance().release(mTalkDeviceId);
				mTalkDeviceId = -1; 
				mPlayerComponent.stopToolbarBtnFlash(msg.arg1, 1, FlashMode.Normal);
				mMenuTalk.setSelected(false);
				// mIsOpenAudio is set when the audio button was pressed during a talk; audio opens
				// only now that talk has stopped, repeating onAudioClick's stream handling.
				if (mIsOpenAudio) {
					DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
					if (camera != null) {
						// Flag 126 stores the stream type in use before audio opened; onAudioClick
						// reads it back to restore stream 2 when audio is closed.
						mPlayerComponent.addFlag(mCurrentIndex, 126, camera.getStreamType());
						if (camera.getStreamType() == 2) {
							showToast(R.string.preview_auto_switch_sub_stream);
							changeStreamType(mCurrentIndex, 3, null);
						}
					}
					mLivePreviewManager.openAudio(mCurrentIndex);
					mMenuSound.setSelected(true);
					mIsOpenAudio = false;
				}
				break;

			case 110:
				hindProgressDialog();
				LogHelper.d(TAG, "停止对讲失败", null);
				break;
				
			// 111 and 113 both refresh the contrast sliders from the manager's cached colour
			// config.
			case 111:
			case 113:
				hindProgressDialog();
				setContrastState();
				break;
			case 112:
				hindProgressDialog();
				showToast(R.string.common_msg_get_cfg_failed);
				dismissPopWindow(mPopContrastView);
				break;
				
			case 114:
				hindProgressDialog();
				showToast(R.string.common_msg_save_cfg_failed);
				dismissPopWindow(mPopContrastView);
				break;
				
			// encode
			case 115: {
				// Encode config arrived: the stream pop-up closes and StreamCustomActivity starts
				// for the selected window with the config, capabilities and video standard from
				// the message.
				hindProgressDialog();
				dismissPopWindow(mPopStreamView);
				int index = mWindowComponent.getSelectedWindowIndex();
				DirectRealTimeCamera camera = (DirectRealTimeCamera) mPlayerComponent.getCamera(index);
				if (camera != null) {
					int streamType = msg.getData().getInt("streamType");
					int channelNum = camera.getChannelNum();
					int deviceId = camera.getLoginDevice().getId();
					CFG_ENCODE_INFO encodeInfo = (CFG_ENCODE_INFO) msg.getData().getSerializable("encodeInfo");
					EncodeCapabilities capabilities = (EncodeCapabilities) msg.getData().getSerializable("capabilities");
					VideoStandar videoStandar = (VideoStandar) msg.getData().getSerializable("videoStander");
					Intent i = new Intent(); 
					i.putExtra("streamType", streamType);
					i.putExtra("channelNum", channelNum);
					i.putExtra("deviceId", deviceId);
					i.putExtra("encodeInfo", encodeInfo);
					i.putExtra("capabilities", capabilities);
					i.putExtra("videoStander", videoStandar);
					i.setClass(mActivity, StreamCustomActivity.class);  
					startActivityForResult(i, 102);
				}
				break;
			}
				
			case 116:
				hindProgressDialog();
				showToast(R.string.common_msg_get_cfg_failed);
				break;
			
				// 处理SDK主动关闭录像
			case 124: {
				// Recording stopped by the player: arg2 of 0 means it finished and any other value
				// is reported as a full SD card; toolbar button 0 stops flashing either way.
				int winIndex = msg.arg1;
				String errprStr; 
				if (msg.arg2 == 0) {
					errprStr = getString(R.string.pb_record_finish);
				} else {
					errprStr = getString(R.string.common_msg_sdcard_full);
				}
				showToast(errprStr);
				mPlayerComponent.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
				break;
				}
				
				// 显示提示消息
			case 200:
				// Generic text from the manager; null or empty text is ignored and leaves the
				// progress dialog open.
				String str = msg.getData().getString("msg");
				if (str != null && !str.isEmpty()) {
					showToast(str);
					hindProgressDialog();
				}
				break;
				
				// 打开报警输出菜单
			case 119: {
				// Alarm-output channels arrived: the bundle is forwarded to AlarmOutActivity with
				// a screen position just above the menu bar, centred horizontally on the alarm
				// button.
				hindProgressDialog(); 
				Bundle bundle = msg.getData();
				if (bundle != null) {
					stopHideHorMenu(); 
					int[] locationX = new int[2];
					int[] locationY = new int[2];
					mMenuAlarm.getLocationOnScreen(locationX); 
					mBottomMenuView.getLocationOnScreen(locationY);
					Display display = getActivity().getWindowManager().getDefaultDisplay();
					int screenWidth = display.getWidth();
					// A button running past the right edge scrolls the menu by the overflow and
					// moves x back by the same amount; for example a 120 px button at x 1200 on a
					// 1280 px screen overflows by 40, so x becomes 1160 and the centre 1220.
					if (locationX[0] + mMenuAlarm.getWidth() > screenWidth) {
						int x = mMenuView.getScrollX();
						int scrollX = locationX[0] + mMenuAlarm.getWidth() - screenWidth;
						mMenuView.smoothScrollTo(x+scrollX, 0);
						locationX[0] = locationX[0] - scrollX;
					}
					int x = locationX[0] + mMenuAlarm.getWidth() / 2;
					// y is 4 px above the menu bar less half the pop-up height; outside fullscreen
					// half the status bar height is also taken off.
					int y = locationY[1] - 4 - getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_height) / 2;
					if (!mIsFullMode) {
						y -= UIUtility.getStatusBarHeight(mActivity) / 2;
					}
					// Landscape push mode adds the time-bar panel height, the same offset
					// showAsPullUp applies.
					if (mIsPushEvent && !mIsPortrait) {
						y += getResources().getDimensionPixelOffset(R.dimen.landscape_timebar_pannel_height);
					}
					Intent alarmOutIntent = new Intent();
					bundle.putInt("titleTheme", 2);
					bundle.putInt("winX", x);
					bundle.putInt("winY", y);
					alarmOutIntent.putExtras(bundle);
					alarmOutIntent.setClass(mActivity, AlarmOutActivity.class);
					startActivityForResult(alarmOutIntent, 119);
					MainActivity.getInstance().showPopBg();
				}
				break;
			}
			
			// 报警输出查询失败
			case 120: {
				hindProgressDialog();
				int errorCode = msg.arg1;
				showToast(ErrorHelper.getError(errorCode, mActivity));
				break;
			}
			
			// Passes the same page and view checks as a play result, then stops toolbar flashes 0,
			// 1 and 2 and clears playback state if this window was in playback.
			case 123: {
				num = msg.getData().getInt("num");
				viewId = msg.getData().getInt("viewId", -1); 
				if (mLivePreviewManager.checkInCurrentPage(num) && checkInCurrentViewPage(viewId)) {
					String textName = msg.getData().getString("textName");
					mWindowComponent.setToolbarText(num, textName);
					mLivePreviewManager.setIconMode(CENTER_ICON_MODE.REFRASH, num);
					mPlayerComponent.stopToolbarBtnFlash(num, 0, FlashMode.Normal);
					mPlayerComponent.stopToolbarBtnFlash(num, 2, FlashMode.Normal);
					mPlayerComponent.stopToolbarBtnFlash(num, 1, FlashMode.Normal);
					if (mIsPlayback && mPlaybackIndex == num) {
						mIsPlayback = false; 
						mPlaybackIndex  = -1; 
						changleMenuState(num);
					}
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * A viewId of -1 means the player did not start from a view, and outside view mode every
	 * result counts as current; otherwise the id must equal the view shown. Example: views [7, 9]
	 * on page 1 accept only viewId 9.
	 */
	private boolean checkInCurrentViewPage (int viewId) { 
		if (viewId == -1 || !mIsViewMode) return true;
		LogHelper.d(TAG, "当前为视图模式，player的 ViewId："+viewId, null);
		LogHelper.d(TAG, "当前为视图模式，当前视图页的 ViewId："+String.valueOf(mViewIds.get(mCurrentViewPage)), null);
		return viewId == mViewIds.get(mCurrentViewPage);
	}
	
	/**
	 * initPlayView creates mPlayerComponent, and setConfiguration needs the menu, cloud and
	 * page-tip views already built. initTitle runs only outside push mode, so mTitleView stays
	 * null in push mode.
	 */
	private  void initViewElement(View view) { 
		if (!mIsPushEvent) {
			initTitle();
		}
		initPlayView(view);  
		initCloudView(view);
		initHorMenu(view);
		initListFragment(view);
		initPageTips(view);
		setConfiguration();
	}
	
	private void initCloudView(View view) {
		mCloudRudder = (Rudder)view.findViewById(R.id.rudder);
		// A new direction notifies the window, stops the previous direction and starts the new
		// one; repeating the same direction sends nothing. Unkown_Value means release and stops
		// the last direction. On the first move the previous value is Unkown_Value, which
		// controlPTZ ignores.
		mCloudRudder.setRudderListener(new Rudder.RudderListener() {
			@Override
			public void onSteeringWheelChanged(int action, IWindowListener.Direction direction) {
				if (direction == IWindowListener.Direction.Unkown_Value) {
					controlPTZ(mPTZPreDirection, true); 
					mPTZPreDirection = IWindowListener.Direction.Unkown_Value;
				} else {
					if (direction != mPTZPreDirection) {   
						mPlayerComponent.notifyPTZEvent(mCurrentIndex, direction);
						controlPTZ(mPTZPreDirection, true);
						mPTZPreDirection = direction;
						controlPTZ(direction, false);
					}
				}
			}
		});
		mCloudFunView = (CloudFunPan) view.findViewById(R.id.cloud_fun_layout);
		mCloudFunView.setOnPTZControlClickListener(new CloudFunPan.OnPTZControlClickListener() {
			@Override
			public void onControlClick(PTZCtrlType type) {
				// Lens buttons map to command codes 4 to 9, and an unmatched type keeps 4. Each
				// click sends a start command followed at once by a stop command.
				int ptzType = 4;
				
				switch (type) { 
				case ZOOM_INCREASE:
					ptzType = 4;
					break;
				case ZOOM_DECREASE:
					ptzType = 5;
					break;
				case FOCUS_INCREASE:
					ptzType = 6;
					break;
				case FOCUS_DECREASE:
					ptzType = 7;
					break;
				case APERTURE_INCREASE:
					ptzType = 8;
					break;
				case APRETURE_DECREASE:
					ptzType = 9;
					break;
				default:
					break;
				}
				
				mLivePreviewManager.onPTZControl(mCurrentIndex, ptzType, (byte)0, (byte)mPTZStep, false);
				mLivePreviewManager.onPTZControl(mCurrentIndex, ptzType, (byte)0, (byte)mPTZStep, true);
			}

			// Preset confirm sends command 10 with the preset number in the step byte, as a start
			// command only; no stop follows.
			@Override
			public void onLocateConfirmClick(int locateNum) {
				// 转到预置点
				mLivePreviewManager.onPTZControl(mCurrentIndex, 10, (byte)0, (byte)locateNum, false);
			}
		});
	}
	
	// 按方向发送云台控制命令，stop 为 true 时停止该方向
	private void controlPTZ(IWindowListener.Direction direction, boolean stop) {
		// Straight directions send codes 0 to 3 with the step only in the last byte; diagonals
		// send 32 to 35 with the step in both bytes. Unkown_Value and any other value reach
		// default and send nothing.
		switch (direction) {
		case Up:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 0, (byte)0, (byte)mPTZStep, stop);
			break;
		case Down:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 1, (byte)0, (byte)mPTZStep, stop);
			break;
		case Left:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 2, (byte)0, (byte)mPTZStep, stop);
			break;
		case Right:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 3, (byte)0, (byte)mPTZStep, stop);
			break;
		case Left_up:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 32, (byte)mPTZStep, (byte)mPTZStep, stop);
			break;
		case Left_down:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 34, (byte)mPTZStep, (byte)mPTZStep, stop);
			break;
		case Right_up:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 33, (byte)mPTZStep, (byte)mPTZStep, stop);
			break;
		case Right_down:
			mLivePreviewManager.onPTZControl(mCurrentIndex, 35, (byte)mPTZStep, (byte)mPTZStep, stop);
			break;
		default:
			break;
		}
	}
	
	private void initPageTips(View view) {
		mHorTipsSwitch = (PageTips) view.findViewById(R.id.preview_pageTips);
		setPageTips(false);
	}
	
	/** 设备列表. */
	private void initListFragment(View view) {
		mListViewLy = view.findViewById(R.id.listview_layout);
		mListView = (ListViewWidget) view.findViewById(R.id.listview);
		// Adding a device closes the list and opens AddDeviceActivity with request 109; a result
		// of 110 returns channel ids that checkFastPreview plays.
		mListView.setOnAddDeviceListener(new ListViewWidget.OnAddDeviceListener() {
			@Override
			public void onAddDevice() {
				hideListView();
				Intent intent = new Intent();
				intent.setClass(mActivity, AddDeviceActivity.class);
				startActivityForResult(intent, 109);
			} 
		});
		mListView.setOnClickListener(this);
		// Tapping the overlay around the list closes the list.
		mListViewLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideListView();
			}
		});
	}

	private void initHorMenu(View view) {
		mBottomMenuView = (LinearLayout) view.findViewById(R.id.preview_bottom_menu_layout);
		mMenuView = (HorizontalScrollView) mBottomMenuView.findViewById(R.id.hscroll_layout);
		initSplitView(view);
		initStreamView(view);
		initFavoriteView(view);
		initConstratView(view);
		initDeleteView();
		mMenuSnap = (ImageView) view.findViewById(R.id.livepreview_snapshot_btn);
		mMenuRecord = (ImageView) view.findViewById(R.id.livepreview_record_btn);
		mMenuRealTime = (ImageView) view.findViewById(R.id.livepreview_realtime_btn);
		mMenuRealTime.setImageResource(mPrePlaybackRes);
		mMenuSound = (ImageView) view.findViewById(R.id.livepreview_audio_btn);
		mMenuTalk = (ImageView) view.findViewById(R.id.livepreview_talk_btn);
		mMenuAlarm = (ImageView) view.findViewById(R.id.livepreview_alarmout_btn);
		mMenuCloud = (ImageView) view.findViewById(R.id.livepreview_ptz_btn);
		mMenuCloudLy = view.findViewById(R.id.livepreview_ptz_btn_ly);
		mMenuColor = (ImageView) view.findViewById(R.id.livepreview_imageadjustment_btn);
		mMemorySwitch = (ImageView) view.findViewById(R.id.livepreview_closeall_btn);
		mMenuFullScreen = (ImageView) view.findViewById(R.id.livepreview_fullscreen_btn);
		
		// The memory button shows "open all" while remembered views exist and "close all"
		// otherwise; the icon changes again when channels are played or closed.
		if (ViewManager.instance().getViewsByType(2).size() > 0) {
			mMemorySwitch.setImageResource(R.drawable.livepreview_menu_openall);
		} else {
			mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
		}
		
		/** 点击事件. */
		mMenuSplit.setOnClickListener(this);
		mMenuSnap.setOnClickListener(this);
		mMenuRecord.setOnClickListener(this);
		mMenuRealTime.setOnClickListener(this);
		mMenuSound.setOnClickListener(this);
		mMenuTalk.setOnClickListener(this);
		mMenuStream.setOnClickListener(this);
		mMenuAlarm.setOnClickListener(this);
		mMenuCloud.setOnClickListener(this);
		mMenuFavorite.setOnClickListener(this);
		mMenuColor.setOnClickListener(this);
		mMemorySwitch.setOnClickListener(this);
		mMenuFullScreen.setOnClickListener(this); 
		
		// Push mode hides split, instant playback, favourites, colour, close-all and fullscreen,
		// leaving the other actions for the pushed channel.
		if (mIsPushEvent) { 
			view.findViewById(R.id.split_parent).setVisibility(View.GONE);
			view.findViewById(R.id.realtime_parent).setVisibility(View.GONE);
			view.findViewById(R.id.favorite_parent).setVisibility(View.GONE);
			view.findViewById(R.id.color_parent).setVisibility(View.GONE);
			view.findViewById(R.id.closeall_parent).setVisibility(View.GONE);
			view.findViewById(R.id.fullscreen_parent).setVisibility(View.GONE);
		}
		
		// Long press opens the talk-device chooser outside push mode and returns false, so the
		// long press is not reported as consumed.
		mMenuTalk.setOnLongClickListener(new OnLongClickListener() { 
			@Override
			public boolean onLongClick(View arg0) {
				if (!mIsPushEvent) {
					onLongTalkClick();
				}
				return false;
			}
		});
	}

	private void initFavoriteView(View view) {
		mMenuFavorite = (ImageView) view.findViewById(R.id.livepreview_favorite_btn);
		View favoriteView = View.inflate(mActivity, R.layout.livepreview_choose_favorite_layout, null);
		mPopFavoriteView = new PopupWindow(favoriteView, 
				getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_width), 
				getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_height));
		mPopFavoriteView.setBackgroundDrawable(new BitmapDrawable());
		mPopFavoriteView.setOutsideTouchable(true);
		mPopFavoriteView.setFocusable(true);
		mPopFavoriteView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				startHideHorMenu();
				MainActivity.getInstance().hindPopBg(); 
			} 
		});
		ImageView favChnBtn = (ImageView) favoriteView.findViewById(R.id.livepreview_favchn_btn); 
		favChnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Favouriting a channel needs a camera in the selected window; the chooser closes
				// and the dim background shows only if the favourites list reports that it was
				// shown.
				DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
				if (camera != null) {
					mPopFavListView = new FavListPopWindow(mActivity, camera.getChannelID());
					mPopFavListView.setFavListPopListener(new FavListPopWindow.FavListPopListener() {
						@Override
						public void onClick(Group group) {}

						@Override
						public void onDismiss() {
							MainActivity.getInstance().hindPopBg();
						} 
					});
					// The coordinates swap with orientation; in portrait on an 800x1280 screen the
					// arguments are 640 and 400.
					boolean nRet = mPopFavListView.showPopWindow(
							mRootView, 
							mIsPortrait ? mScreenHeight / 2 : mScreenWidth / 2,
							mIsPortrait ? mScreenWidth / 2 : mScreenHeight / 2, 0, 0);
					if (nRet) {
						mPopFavoriteView.dismiss();
						MainActivity.getInstance().showPopBg();
					}
				}
			}
		});
		ImageView favViewBtn = (ImageView) favoriteView.findViewById(R.id.livepreview_favview_btn);
		favViewBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Saving the page as a view goes ahead only when the current page has a player;
				// the view name comes back from DialogActivity under request 103.
				if (mLivePreviewManager.hasPlayerInCurrentPage()) {
					addViewCollection();
					mPopFavoriteView.dismiss();
				}
			}
		});
	}
	
	/**
	 * Slider and reset events from the colour pop-up come back through onStopTrackingTouch and
	 * onReset.
	 */
	private void  initConstratView(View view) {
		View contentView = View.inflate(mActivity, R.layout.livepreview_choose_color_layout, null);
		mContrast = (Contrast) contentView.findViewById(R.id.contrast);
		mContrast.setParentView(view);
		mContrast.setOnSeekChangeListener(this);
		mContrast.setOnResetListener(this);
		mPopContrastView = new PopupWindow(contentView, 
				getResources().getDimensionPixelOffset(R.dimen.popup_contrast_width), 
				getResources().getDimensionPixelOffset(R.dimen.popup_contrast_height));
		mPopContrastView.setBackgroundDrawable(new BitmapDrawable());
		mPopContrastView.setOutsideTouchable(true);
		mPopContrastView.setFocusable(true);
		mPopContrastView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				startHideHorMenu();
				MainActivity.getInstance().hindPopBg(); 
			}
		});
	}
	
	/**
	 * The drop zone shown while a window is dragged; its selected state marks that the finger is
	 * over it, and dismissing it always clears that state.
	 */
	private void initDeleteView() {
		View contentView = View.inflate(mActivity, R.layout.delete_window_popupwindow_layout, null);
		mPopDeleteView = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopDeleteView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopDeleteView.getContentView().setSelected(false);
			}
		});
	}
	
	/**
	 * Ignores a null or hidden window, so callers can dismiss any pop-up without checking first.
	 */
	private void dismissPopWindow(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Only the first colour entry is shown and edited; nothing happens before a config has been
	 * fetched.
	 */
	private void setContrastState() {
		if (mLivePreviewManager.getVideoColorInfo() != null) {
			AV_CFG_VideoColor color = mLivePreviewManager.getVideoColorInfo().stuColor[0];
			mContrast.setCurState(color.nBrightness, color.nContrast, color.nHue, color.nSaturation);
		}
	}
	
	/**
	 * mIsOpenDialog blocks a second dialog until onActivityResult clears it.
	 */
	private void addViewCollection() {
		if (!mIsOpenDialog) {
			Intent i = new Intent();
			i.putExtra("type", 1);
			i.setClass(mActivity, DialogActivity.class);
			startActivityForResult(i, 103);
			mIsOpenDialog = true;
		}
	}
	
	private void initSplitView(View view) {
		mMenuSplit = (ImageView) view.findViewById(R.id.livepreview_split_btn);
		View splitView = View.inflate(mActivity, R.layout.livepreview_choose_split_layout, null);
		mPopSplitView = new PopupWindow(splitView, 
				getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width),
				getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
		mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
		mPopSplitView.setOutsideTouchable(true);
		mPopSplitView.setFocusable(true);
		mPopSplitView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				startHideHorMenu();
				MainActivity.getInstance().hindPopBg();
			} 
		});
		mMenuSplit4 = (ImageView) splitView.findViewById(R.id.livepreview_foursplit_btn);
		mMenuSplit4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(4);
			}
		});
		mMenuSplit6 = (ImageView) splitView.findViewById(R.id.livepreview_sixsplit_btn);
		mMenuSplit6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(6);
			}
		});
		mMenuSplit9 = (ImageView) splitView.findViewById(R.id.livepreview_ninesplit_btn);
		mMenuSplit9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(9);
				
			}
		});
		mMenuSplit16 = (ImageView) splitView.findViewById(R.id.livepreview_sixteensplit_btn);
		mMenuSplit16.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSplitMode(16);
			}
		});
	}
	
	/**
	 * Choosing the current split does nothing. Otherwise the icon and layout change first, open
	 * channels are re-saved under the new layout, and the manager receives the old and new cell
	 * count and page.
	 */
	private void setSplitMode(int mode) {
		dismissPopWindow(mPopSplitView);
		
		int preSplite = mPlayerComponent.getPageCellNumber();
		int prePage = mPlayerComponent.getCurrentPage();
		if (preSplite !=  mode) {
			setSpliteImg(mode);
			mPlayerComponent.setSplitMode(mode);
			setPageTips(false);
			if (mPlayerComponent.getAllCameras().size() > 0) {
				saveAllChannel();
			}
			initWindowComponent(preSplite, prePage, mode, mPlayerComponent.getCurrentPage());
		}
	}
	
	private void setSpliteImg(int mode) {
		int resId;
		// Split 1 leaves the menu icon as it was, so it keeps showing the last multi-cell layout.
		if (mode == 1) {
			resId = R.drawable.livepreview_menu_window4;
		} else {
			switch (mode) {
			case 4:
				resId = R.drawable.livepreview_menu_window4;
				break;
			case 6:
				resId = R.drawable.livepreview_menu_window6;
				break;
			case 9:
				resId = R.drawable.livepreview_menu_window9;
				break;
			case 16:
				resId =  R.drawable.livepreview_menu_window16;
				break;
			default:
				resId = R.drawable.livepreview_menu_window4;
			}
			mMenuSplit.setImageResource(resId); //设置当前分屏图标(非单画面分屏)
		}
	}
	
	/**
	 * The play window doubles as the window component; the player component wraps it, push mode
	 * gets its own init values, window 0 starts selected and player events come to this fragment.
	 */
	private void initPlayView(View view) {
		mRootView = view.findViewById(R.id.root_layout); 
		mPushDividerView = view.findViewById(R.id.preview_didiver_layout);
		mPlayWindowParent = (RelativeLayout) view.findViewById(R.id.preview_window_parent);
		mPortraitCloud = (RelativeLayout) view.findViewById(R.id.preview_portrait_cloud_layout);
        mPlayWindow = (PlayWindow) view.findViewById(R.id.preview_window); 
		// Toolbar height comes from dimensions, and the policy turns on the swap-window colour.
		mPlayWindow.setToolbarHeight(getResources().getDimensionPixelOffset(R.dimen.common_window_toolbar_height));
		mPlayWindow.setWindowPolicy(new WindowPolicy() {
			@Override
			public boolean isShowSwapWindowColor() {
				return true;
			} 
		});
		mWindowComponent = mPlayWindow;
		mPlayerComponent = new PlayerComponent(mWindowComponent);
		if (mIsPushEvent) {
			mPlayerComponent.init(1, 1, 0); 
		} else {
			mPlayerComponent.init(16, 4, 0); 
		}  
		mPlayerComponent.setCellSelected(0);
		mPlayerComponent.setEventListener(this);
	}

	private void initStreamView(View view) {
		mMenuStream = (ImageView) view.findViewById(R.id.livepreview_encoding_btn);
		View streamView = View.inflate(mActivity, R.layout.livepreview_choose_stream_layout, null);
		int popWidth = getResources().getDimensionPixelOffset(R.dimen.popup_up_stream_width);
		int popHeight = getResources().getDimensionPixelOffset(R.dimen.popup_up_stream_height);
		mPopStreamView = new PopupWindow(streamView, popWidth, popHeight);
		mPopStreamView.setBackgroundDrawable(new BitmapDrawable());
		mPopStreamView.setOutsideTouchable(true);
		mPopStreamView.setFocusable(true);
		mPopStreamView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				startHideHorMenu();
				MainActivity.getInstance().hindPopBg();
			}
		});
		
        mStreamHDMenu = (ImageView) streamView.findViewById(R.id.livepreview_HD_btn);
		mStreamHDMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStreamType(mCurrentIndex, 2, v);
			}
		});
		ImageView hdCustomBtn = (ImageView) streamView.findViewById(R.id.livepreview_HD_custom_btn);
		hdCustomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStreamCustom(2);
			}
		});
		mStreamSDMenu = (ImageView) streamView.findViewById(R.id.livepreview_SD_btn);
		mStreamSDMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStreamType(mCurrentIndex, 3, v);
			}
		});
		ImageView sdCustomBtn = (ImageView) streamView.findViewById(R.id.livepreview_SD_custom_btn);
		sdCustomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStreamCustom(3);
			}
		});
	}

	/**
	 * Stream type 2 belongs to the HD button and 3 to the SD button. Choosing the current type
	 * does nothing; otherwise the window restarts on the new stream, the view entry is updated in
	 * view mode and channels are saved. A null view clears both button highlights and selects
	 * none.
	 */
	private void changeStreamType(int index, int streamType, View view) {
		DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(index);
		if (camera == null) return;
		if (camera.getStreamType() != streamType) {
			mStreamHDMenu.setSelected(false);
			mStreamSDMenu.setSelected(false);
			if (view != null) {
				view.setSelected(true);
			}
			camera.setStreamType(streamType);
			mPlayerComponent.stop(index);
			mPlayerComponent.playAsync(index);
			if (mIsViewMode) {
				ViewChannel viewChannel = getViewChannelByIndex(index);
				if (viewChannel != null) {
					viewChannel.setStream(streamType);
				}
			}
			saveAllChannel();
		}
	}

	/**
	 * Only a playing window fetches its encode config; the reply arrives as message 115 or 116,
	 * both of which close the progress dialog.
	 */
	protected void openStreamCustom(int type) {
		if (null == mLivePreviewManager || mActivity.isFinishing()) return;
		if (mLivePreviewManager.IsPlaying(mCurrentIndex)) {
			showProgressDialog(getString(R.string.common_msg_wait), false);
			mLivePreviewManager.getEncodeConfig(mWindowComponent.getSelectedWindowIndex(), type);
		}
	}
	 
	/**
	 * The title bar belongs to the activity, not this fragment's layout; its right button toggles
	 * the device list and its extra button starts the live guide.
	 */
	private void initTitle() {
		mTitleView = (RelativeLayout) mActivity.findViewById(R.id.title_layout);
		mTitleCenter = (TextView) mTitleView.findViewById(R.id.title_center); 
		mTitleCenter.setText(R.string.fun_preview);
		ImageView title_right = (ImageView) mTitleView.findViewById(R.id.title_right);
		title_right.setImageResource(R.drawable.common_title_list); 
		title_right.setVisibility(View.VISIBLE); 
		title_right.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				MainActivity.getInstance().hideMainMenu();
				if (mListViewLy.getVisibility() == View.VISIBLE) {
					hideListView(); 
				} else {
					// 隐藏菜单窗口
					MainActivity.getInstance().hideMainMenu();
					mPlayerComponent.getAllCameras();
					ArrayList<Integer> openList = new ArrayList<Integer>();
					// The list marks channels already open: in view mode those are the channels of
					// every saved view page, otherwise the channels playing now. The same ids are
					// handed to the manager.
					if (mIsViewMode) {
						for (List<ViewChannel> viewChannels : mViewChnArrays) { 
							for (ViewChannel viewChannel : viewChannels) {
								openList.add(viewChannel.getChannelId());
							}
						}
					} else {
						openList = mLivePreviewManager.getOpenChannels(); 
					}
					mLivePreviewManager.setOpenChannelIds(openList);
					mListViewLy.setClickable(true);
					mListViewLy.startAnimation(mShowListViewAnimation);
					mListViewLy.setVisibility(View.VISIBLE);
					mListViewLy.bringToFront();
					mListView.showDeviceList(openList);
				}
			} 
		});
		ImageView title_rightEx = (ImageView) mTitleView.findViewById(R.id.title_right_ex);
		title_rightEx.setImageResource(R.drawable.common_title_help); 
		title_rightEx.setVisibility(View.VISIBLE);
		title_rightEx.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().hideMainMenu();
				hideListView();
				MainActivity.getInstance().setLiveGuide(false); 
			} 
		});
	} 
	
	/**
	 * Playing a plain channel list leaves view mode and any instant playback before the manager
	 * gets the ids; the new set is then saved as the remembered channels.
	 */
	private void playChannels(ArrayList<Integer> channelIds) { 
		gotoGuide(); 
		if (mIsViewMode) {
			mViewIds.clear();
			mViewChnArrays.clear(); 
			mViewSplits.clear();
			mIsViewMode = false;
		}
		if (mIsPlayback) { // 即时回放中，重新播放
			mIsPlayback = false; 
			mPlaybackIndex  = -1; 
			changleMenuState(mCurrentIndex);
		}
		hideListView();
		mLivePreviewManager.playChannels(channelIds); 
		saveAllChannel();
		mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
		setPageTips(false);
	}
	
	/**
	 * Acts only while the list is visible; the list's data and fragment are cleared each time it
	 * hides.
	 */
	public  void hideListView() {
		if (mListViewLy.getVisibility() == View.VISIBLE) {
			mListViewLy.setVisibility(View.GONE);
			mListViewLy.setClickable(false);
			mListView.clearDataAndFragment();  
		}
	}

	/**
	 * Enters view mode on the first view page and plays it; mViewIds holds the caller's list
	 * object itself, and an empty list throws at mViewSplits.get(0).
	 */
	private void playViewChannels(ArrayList<Integer> viewIds) {
		gotoGuide(); 
		hideListView();
		mViewIds = viewIds;
		mIsViewMode = true;
		mCurrentViewPage = 0; 
		initViewChannelArrays();  
		playChannelsByViewId(mViewSplits.get(0), mViewChnArrays.get(0), true);
		saveAllChannel();
	}
	
	/**
	 * Rebuilds both parallel lists from the database in mViewIds order, so index i matches view i
	 * in all three.
	 */
	private void initViewChannelArrays() {  
		mViewSplits.clear();
		mViewChnArrays.clear();  
		for (Integer viewId : mViewIds) {
			FavoriteView view = ViewManager.instance().getViewById(viewId);
			mViewSplits.add(view.getWinowdCount());
			List<ViewChannel> viewChannels = ViewChannelManager.instance().getChannelsByViewId(viewId);
			mViewChnArrays.add(viewChannels);
		}
	}

	private void playChannelsByViewId(int split, List<ViewChannel> viewChannels, boolean isViewPage) {
		gotoGuide();
		// Entering a single-cell page in view mode first remembers the current split unless it is
		// already 1, so onWindowDBClick has a layout to return to.
		if (split == 1 && mIsViewMode && mPlayerComponent.getSplitNumber() != 1) {
			mBeforViewModeOne = mPlayerComponent.getSplitNumber();
		} 
		setSpliteImg(split);
		if (mIsPlayback) {
			mIsPlayback = false; 
			mPlaybackIndex = -1;  
			changleMenuState(mCurrentIndex);
		}
		mLivePreviewManager.playChannelsByViewId(split, mIsViewMode, viewChannels); 
		mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
		setPageTips(isViewPage);
	}
	
	/**
	 * The player reports zero-based pages and a count that gets one added. Example: page 1 with
	 * count 2 shows 2 of 3. In view mode the pages are views instead: page 0 of two views shows 1
	 * of 2. A single page hides the indicator.
	 */
	private void setPageTips(boolean isViewPage) {
		if (isViewPage) {
			mCurrentPage = mCurrentViewPage + 1;
			mTotalPages = mViewIds.size();
		} else {
			mCurrentPage = mPlayerComponent.getCurrentPage() + 1;
			mTotalPages = mPlayerComponent.getPageCount() + 1;
		} 
		mHorTipsSwitch.setCurrentTip(mTotalPages, mCurrentPage);
		if (mTotalPages == 1) {
			mHorTipsSwitch.setVisibility(View.GONE);
		} else {
			mHorTipsSwitch.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called by the player layer, possibly off the UI thread, so UI work goes through mHandler or
	 * runOnUiThread. A stop result ends talk on that window and, for the playback window, returns
	 * it to real time. Other results build a "device-channel" label and post 102/103 for real-time
	 * players or 104/105 for playback.
	 */
	@Override
	public void onPlayerResult(final int index, final int reultCode, ResultSource resultSource) {
		
		LogHelper.d(TAG, "播放结果回调，index："+index, null);
		final int windowIndex = getWindowIndexByIndex(index);
		if (resultSource == ResultSource.CALL_STOP) {
			if (mLivePreviewManager.getTalkIndex() == index) {
				mLivePreviewManager.stopTalkTask(false);
			}
			if (mIsPlayback && windowIndex == mPlaybackIndex) {
				mActivity.runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						mIsPlayback = false;
						mPlaybackIndex = -1; 
						changleMenuState(windowIndex);
						mPlayerComponent.switchPlayer(windowIndex, true);
					}
				});
			}
		} else {
		
			DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(windowIndex);
			if (camera == null) return;
			Channel chn = ChannelManager.instance().getChannelByID(camera.getChannelID());
			// A camera whose channel has been deleted reports failure 103 without a viewId, so it
			// passes the view check.
			if (chn == null) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				msg.what = 103;
				b.putInt("num", windowIndex);
				String error = mActivity.getString(R.string.push_chn_not_exist);
				b.putString("textName", error);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				String devName = DeviceManager.instance().getDeviceByID(chn.getdId()).getDeviceName();
				String chnName = chn.getName();
				String textName = devName + "-" + chnName;
				// Flag 125 holds the view id a player was started from; it is forwarded so
				// handlerMessage can skip results from a view page no longer shown.
				Integer viewId = (Integer) mPlayerComponent.getFlag(windowIndex, 125);
				
				if (viewId == null) {
					LogHelper.d(TAG, "当前回调不为视图模式", null);
				} else {
					LogHelper.d(TAG, "当前回调为视图模式,Viewid:"+viewId, null);
				} 
				
				// 区分是即时回放还是实时监视的播放结果
				if (index >= BASE_BROTHER_INDEX) { //即时回放 
					// Playback players carry indexes offset by BASE_BROTHER_INDEX. Success posts
					// 104 and, with sound on in the selected window, reopens audio on the playback
					// stream.
					if (reultCode == 1) { 
						Message m = mHandler.obtainMessage();
						Bundle b = new Bundle();
						m.what = 104;
						b.putInt("num", windowIndex);
						b.putString("textName", (textName + ""));
						if (viewId != null ) {
							b.putInt("viewId", viewId);
						}
						m.setData(b);
						mHandler.sendMessage(m);
						if (mLivePreviewManager.IsSoundOn() && mCurrentIndex == windowIndex) {
							mLivePreviewManager.openAudio(windowIndex);
						}
						
					} else if (reultCode == -2147483624 && !mIsSecPlaybackReq) { 
						// One specific error code triggers a single retry: the playback stream
						// flips between types 1 and 2 and the window restarts. The flag blocks a
						// second retry until message 105 clears it.
						mIsSecPlaybackReq = true;
						DirectPlaybackCamera broCamera = (DirectPlaybackCamera)mPlayerComponent.getCamera(windowIndex); 
						// 切换码流后重试
						LogHelper.d("playback", "即时回放，切换码流", null);
						broCamera.setStreamType(broCamera.getStreamType() == 1 ? 2 : 1);
						mActivity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								mPlayerComponent.playAsync(windowIndex);
							}
						});
					} else { 
						// Any other playback failure, including the same code on the retry, posts
						// 105, which returns the window to real time.
						Message msg = mHandler.obtainMessage();
						String strError = ErrorHelper.getError(reultCode, mActivity);
						Bundle b = new Bundle();
						msg.what = 105;
						b.putInt("num", windowIndex);
						if (viewId != null ) {
							b.putInt("viewId", viewId);
						}
						b.putString("textName", strError + " - " + textName);
						b.putString("error", strError); 
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				} else { //实时监视
					if (reultCode == 1) { 
						Message m = mHandler.obtainMessage();
						Bundle b = new Bundle();
						m.what = 102;
						b.putInt("num", windowIndex);
						if (viewId != null) {
							b.putInt("viewId", viewId);
						}
						b.putString("textName", (textName + ""));
						m.setData(b);
						mHandler.sendMessage(m); 
						if (mLivePreviewManager.IsSoundOn() && mCurrentIndex == windowIndex) {
							mLivePreviewManager.openAudio(windowIndex);
						}
					} else {
						Message msg = mHandler.obtainMessage();
						String strError = ErrorHelper.getError(reultCode, mActivity);
						Bundle b = new Bundle();
						msg.what = 103;
						b.putInt("num", windowIndex);
						if (viewId != null) {
							b.putInt("viewId", viewId);
						}
						b.putString("textName", strError + " - " + textName);
						msg.setData(b);
						
						mHandler.sendMessage(msg);
					}
				}
			}
		
		}
	}
	
	/**
	 * @describe: 从Player的索引中获取窗口索引,例如即时回放，Player的索引大于WindowIndex . <br/>
	 * @method: getWindowIndexByIndex
	 * @param index
	 * @return
	 */
	private int getWindowIndexByIndex(int index) {
		// Example: player index 10002 gives window 2, while index 2 stays 2.
		return index >= BASE_BROTHER_INDEX?index - BASE_BROTHER_INDEX:index;
	}
	
	@Override
	public void onFrameRateChanged(int index, int frameRate) {}

	@Override
	public void onFrameLost(int index) {}
	
	/**
	 * On the first frame a still of the window is saved as the channel thumbnail under .chnthumb
	 * and the loading icon is cleared. The playing check uses the raw player index while the
	 * camera lookup uses the window index.
	 */
	@Override
	public void onStreamPlayed(final int index) { 
		final int windowIndex = getWindowIndexByIndex(index);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLivePreviewManager.IsPlaying(index)) {
					DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(windowIndex);
					int channelID = camera.getChannelID();
					String chnPath = CHNPICTURE_THM + 
							DeviceManager.instance().getDeviceByChannelID(channelID).getId() + "_" + channelID + ".jpg";
					mLivePreviewManager.snapShot(windowIndex, chnPath);
					mLivePreviewManager.setIconMode(CENTER_ICON_MODE.NONE, windowIndex);
				}
			}
		});
	}
 
	/**
	 * Start requests from a view page not on screen are ignored; others clear the toolbar text and
	 * show the progress icon.
	 */
	@Override
	public void onStreamStartRequest(int index) {
		final int windowIndex = getWindowIndexByIndex(index);
		Integer viewId = (Integer) mPlayerComponent.getFlag(windowIndex, 125);
		if (checkInCurrentViewPage(viewId == null? -1 : viewId)) {
			mWindowComponent.cleanToolbarText(windowIndex);
			mWindowComponent.notifyPlayVideo(windowIndex);
			mLivePreviewManager.setIconMode(CENTER_ICON_MODE.PROGRESSBAR, windowIndex);
		}
	}

	@Override
	public void onPlayerTime(int index, Time time) {} 

	@Override
	public void onNetworkDisConnected(int index) {}

	/**
	 * The open button on an empty window opens the device list once at a time; mIsShowDeviceList
	 * is cleared when its result returns. Refresh simply replays the window.
	 */
	@Override
	public void onControlClick(int nWinIndex, ControlType type) {
		if (type == ControlType.Control_Open) {
			if (!mIsPushEvent && !mIsShowDeviceList) {
				mIsShowDeviceList = true;
				openDeviceList("single");
			}
		} else if (type == ControlType.Control_Reflash) {
			mPlayerComponent.playAsync(nWinIndex);
		}
		 
	}
	
	@Override
	public void onWindowSelected(int nWinIndex) {}

	@Override
	public void onWindowUnSelected(int nWinIndex) {}
 
	/**
	 * A zoomed window is reset first. Otherwise a multi-cell layout or view mode returns false,
	 * while a single cell outside view mode restores the split kept in mBeforViewModeOne. A
	 * single-cell view page returns true with no change.
	 */
	@Override
	public boolean onWindowDBClick(int nWinIndex, int nType) { 
		boolean nRet = true;
		if (mPlayerComponent.getScale(nWinIndex) > 1.0f) {
			mPlayerComponent.setIdentity(nWinIndex);
			mPlayerComponent.stopToolbarBtnFlash(nWinIndex, 2, FlashMode.Normal);
			nRet = true;
		}  else if (!mIsViewMode || mViewSplits.get(mCurrentViewPage) != 1){
			if (mPlayerComponent.getSplitNumber() != 1 || mIsViewMode) {
				nRet = false;
			} else {
				mPlayerComponent.setSplitMode(mBeforViewModeOne);
			}
		}
		return nRet;
	}

	/**
	 * Maximising changes the page numbering, so the tips are recomputed against player pages and
	 * channels are re-saved if any are open.
	 */
	@Override
	public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {
		setPageTips(false);
		if (mPlayerComponent.getAllCameras().size() > 0) {
			saveAllChannel();
		}
    }
    
    /**
     * Restoring the window size brings back view paging when view mode is on.
     */
    @Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
		if (mIsViewMode) {
			setPageTips(true);
		} else { 
			setPageTips(false);
		} 
		if (mPlayerComponent.getAllCameras().size() > 0) {
			saveAllChannel();
		}
	}
    
    @Override
	public boolean onWindowLongPressed(int nWinIndex) {
    	// Returns true only in push mode.
    	return mIsPushEvent;
	}
    
	/**
	 * Leaving a page stops any running snapshot task; the manager then re-initialises windows for
	 * the new page with an unchanged cell count, and the selected window is read again.
	 */
	@Override
	public void onPageChange(int newPage, int prePage) {
		LogHelper.d("changepage", "onpaggeChange： newPage："+newPage+" ,  oldPage:"+prePage, null);
		if (newPage != prePage) { 
			mLivePreviewManager.stopSnapShoting();
		}  
		mCurrentPage = mPlayerComponent.getCurrentPage();
		mPageCellnum = mPlayerComponent.getPageCellNumber();
		initWindowComponent(mPageCellnum, prePage, mPageCellnum, newPage);
		// While a window is maximised the indicator shows player pages even in view mode.
		if (!mIsViewMode || mPlayerComponent.isWindowMaximized()) {
			setPageTips(false);
		} else {
			setPageTips(true);
		}
		mCurrentIndex = mPlayerComponent.getSelectedWindowIndex();
	}
	
    public void initWindowComponent(int nPreCellNumber, int nPrePage, int nCurCellNumber, int nCurPage) {
    	mLivePreviewManager.initWindowComponent(nPreCellNumber, nPrePage, nCurCellNumber, nCurPage);
    }
    
	@Override
	public void onMoveWindowBegin(int winIndex) {
		if (null == mLivePreviewManager || mActivity.isFinishing()) return;
        if (mPlayerComponent.getPlayer(winIndex) == null) return;
		// The drop zone is shown over the top of the play window: anchored below it and moved up
		// by its full height.
		mPopDeleteView.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
	} 
	
	@Override
	public void onMovingWindow(int winIndex, float x, float y) { 
		int[] location = new int[2];
		mPlayWindow.getLocationOnScreen(location);
		// The finger counts as over the drop zone when its y lies within the zone's height from
		// the window's top edge.
		if (y <= location[1] + mPopDeleteView.getContentView().getHeight()) {
			mPopDeleteView.getContentView().setSelected(true);
		} else {
			mPopDeleteView.getContentView().setSelected(false);
		}
	}
	
	@Override
	public boolean onMoveWindowEnd(int winIndex, float x, float y) { 
		if (null == mLivePreviewManager || mActivity.isFinishing()) {
			dismissPopWindow(mPopDeleteView);
			return false;
		}
		if (mPlayerComponent.getPlayer(winIndex) == null) {
			dismissPopWindow(mPopDeleteView);
			return false;
		}
        // Dropping on the zone removes the camera: in view mode its entry leaves the current view
        // page, talk on it stops, and message 106 resets the window. Channels are saved even when
        // the drop removed nothing.
        if (mPopDeleteView != null && mPopDeleteView.getContentView().isSelected()) {
        	// 视图模式删除原通道
        	if (mIsViewMode) {
        		List<ViewChannel> viewChannels = mViewChnArrays.get(mCurrentViewPage);
        		viewChannels.remove(getViewChannelByIndex(winIndex));
        	}
        	// 删除的窗口正在对讲时停止对讲
        	if(mLivePreviewManager.getTalkIndex()== winIndex) {
        		mLivePreviewManager.stopTalkTask(false);
        	}							                        	
        	mPlayerComponent.removeCamera(winIndex);
        	Message startMsg = mHandler.obtainMessage();
        	startMsg.what = 106;
            startMsg.arg1 = winIndex;
            mHandler.sendMessage(startMsg);
        }
        saveAllChannel();
		dismissPopWindow(mPopDeleteView);
		return false;
	}

	@Override
	public void onSlippingEnd(Direction direction) {}

	@Override
	public boolean onDirectionEvent(Direction direction) { 
		return false;
	}
	
	@Override
	public void onEZoomBegin(int winIndex) {}
  
	/**
	 * Toolbar button 2 flashes while the picture is zoomed above 1x and stops at 1x or less.
	 */
	@Override
	public void onEZooming(int winIndex, float scale) {
		if (mLivePreviewManager.IsPlaying(winIndex)) {
			if (scale <= 1.0f) {
				mPlayerComponent.stopToolbarBtnFlash(winIndex, 2, FlashMode.Normal);
			} else {
				mPlayerComponent.startToolbarBtnFlash(winIndex, 2, FlashMode.Normal);
			}
		}
	}
  
	@Override
	public void onEZoomEnd(int winIndex) {}

	@Override
	public void onPTZZoomBegin(int winIndex) {}
 
	@Override
	public void onPTZZoomEnd(int winIndex, ZoomType zoomType) {}
  
	@Override
	public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {
		LogHelper.d(TAG, "onSplitNumber", null);
	}
  
	@Override
	public void onSurfaceCreated(CellWindow win, int nWinIndex) {}
	
	@Override
	public void onTranslate(int nWinIndex, float dx, float dy) {}

	/**
	 * Playback reached its end: on the handler the window returns to real time and restarts, the
	 * playback button and menu state are reset, and the zoom flash stops.
	 */
	@Override
	public void onPlayFinished(final int index) {  
		LogHelper.d("playback", "即时回放结束回调，跳转到监视", null);
		final int windowIndex = getWindowIndexByIndex(index);
		
		mHandler.post(new Runnable() { 
			@Override
			public void run() {
				mIsPlayback = false;
				mMenuRealTime.setSelected(false); 
				mLivePreviewManager.stopSnapShoting();
				mPlayerComponent.switchPlayer(windowIndex, true);
				mPlayerComponent.playAsync(windowIndex);
				changleMenuState(windowIndex);
				mPlayerComponent.stopToolbarBtnFlash(windowIndex, 2, FlashMode.Normal);
			}
		});
	}
	
    /**
     * Starts DeviceListActivity with request 100, passing the ids of the channels already open.
     */
    private void openDeviceList(String type) {
    	ArrayList<Integer> openChannelList = mLivePreviewManager.getOpenChannels();
    	Intent i = new Intent();
    	i.putExtra("type", type);
    	i.putIntegerArrayListExtra("openChannels", openChannelList);
    	i.setClass(mActivity, DeviceListActivity.class);
		startActivityForResult(i, 100);
    }
 
    /**
     * Finds the current view page's entry by the window's channel id, first match wins; outside
     * view mode or on an empty window it returns null.
     */
    private ViewChannel getViewChannelByIndex(int index) {
    	ViewChannel queryChannel = null;
    	if (mIsViewMode) {
    		DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(index);
    		if (camera == null) return null;
    		int channelId = camera.getChannelID();
    		List<ViewChannel> viewChannels = mViewChnArrays.get(mCurrentViewPage);
    		for (ViewChannel viewChannel : viewChannels) {
    			if (viewChannel.getChannelId() == channelId) {
    				queryChannel = viewChannel;
    				break;
    			}
    		}
    	}
    	return queryChannel; 
    }
    
    /**
     * mIsOpenDialog is cleared for every result. Request 100 plays one channel into the selected
     * window, 103 saves a view name, 109 handles an added device, 112 starts talk with the chosen
     * device and 119 removes the dim background. For any request other than 100, a resultCode of 1
     * plays a channel list, since it is tested before 103, 109, 112 and 119.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	mIsOpenDialog = false;
    	if (requestCode == 100) {
    		mIsShowDeviceList = false;
    		if (resultCode == 100) { //单通道播放
    			gotoGuide();
    			int localChannelId = data.getIntExtra("channelId", -1);  
				mLivePreviewManager.playChannel(mCurrentIndex, localChannelId);
				if (mIsViewMode) {
					List<ViewChannel> viewChannels = mViewChnArrays.get(mCurrentViewPage);
					Device device = DeviceManager.instance().getDeviceByChannelID(localChannelId);
					// In view mode the new channel is also added to the current view page at the
					// selected window, using the device's preview type.
					ViewChannel viewChannel = new ViewChannel(localChannelId, device.getId(), mCurrentIndex, device.getPreviewTypeInSDK(), mViewIds.get(mCurrentViewPage));
					viewChannels.add(viewChannel);
				}
				saveAllChannel();
				mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
    		}
    	} else if (resultCode == 1) { // 多通道播放
    		ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");
    		playChannels(channelIds);
    	} else if (requestCode == 103) {
			if (data != null) {
				String viewName = data.getStringExtra("viewname");
				if (viewName != null) {
					mLivePreviewManager.saveViewCollection(viewName);
				}
			}
			onFavoriteClick(mMenuFavorite);
			mPopFavoriteView.dismiss();
		} else if (requestCode == 109) {
			if (resultCode == 110) {
				checkFastPreview(data.getExtras()); 
			}
		} else if (requestCode == 112) {
			if (resultCode == Activity.RESULT_OK) {
				showProgressDialog(getString(R.string.common_msg_connecting), false);
				if (mLivePreviewManager.IsSoundOn()) {
					mLivePreviewManager.closeAllAudio();
					mMenuSound.setSelected(false);
				}
				int deviceId = data.getIntExtra("talkId", -1);
				TalkOutParam talkOutParam = new TalkOutParam();
				// Audio is closed first; the chosen device then replaces any current talk, with -1
				// passed where onTalkClick passes a window index.
				mLivePreviewManager.stopAndStartTalk(deviceId, -1, talkOutParam);
			}
		} else if (requestCode == 119) {
			MainActivity.getInstance().hindPopBg(); 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Stops audio, closes the cameras, tears down the device list and the DB helper, clears the
     * keep-screen-on flag and unregisters listeners; instance is cleared last.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	LogHelper.d(TAG, this.toString() + ":onDestroy", null);
    	if (mLivePreviewManager.IsSoundOn()) {
    		mLivePreviewManager.closeAllAudio();
    	}
    	// Called with true so the cameras close on a background thread.
    	saveAndcloseAll(true); 
    	mListView.clearDataAndFragment();
    	ListFragmentManager.getInstance((FragmentActivity)mActivity).unInit();
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	DBHelper.instance().close();
    	LoginHandleManager.instance().removeDisconnectEvent(this);
    	this.setOnBackKeyLister(null);
    	instance = null;
    	System.gc();
    }
    
    /**
     * Sends event 39 to the activity the first time playback starts while the guide manager
     * exists; later calls do nothing.
     */
    private void gotoGuide() {
    	synchronized (mIsShowGuid) {
			if (null != mGuindManager) {
				if (mIsShowGuid) {
					mIsShowGuid = false;
					sendToActivity(39, null, 0);
				}
			}
		}
    }
    
    /**
     * Updates the memory icon, stops talk and snapshots, and leaves view mode. With doBackground
     * the cells are cleared on the UI thread and the cameras closed on a new thread; otherwise the
     * cameras close synchronously. Playback state resets either way, and remembered views stay in
     * the database so the memory button can reopen them.
     */
    public void saveAndcloseAll(boolean doBackground) {
		if (mIsViewMode || mPlayerComponent.getAllCameras().size() > 0) {
			if (ViewManager.instance().getViewsByType(2).size() > 0) {
				mMemorySwitch.setImageResource(R.drawable.livepreview_menu_openall);
			}
		}
		mLivePreviewManager.stopTalkTask(false);
		mLivePreviewManager.stopSnapShoting();
		if (mIsViewMode) {
			mViewIds.clear();
			mViewChnArrays.clear();
			mViewSplits.clear(); 
			mIsViewMode = false;
			setPageTips(false);
		} else {
			setPageTips(false);
		}
		if (doBackground) {
			mWindowComponent.clearCellWindow();
			new Thread(new Runnable() { 
				@Override
				public void run() {
					mPlayerComponent.clearCamera(false);
				}
			}).start();
		} else {
			mPlayerComponent.clearCamera(true);
		}
		mIsPlayback = false;
		mPlaybackIndex  = -1; 
		changleMenuState(mCurrentIndex);
	 }
    
    /**
     * Replaces the remembered layout, outside push mode only: all type-2 views are deleted, then
     * rewritten. In view mode each page becomes a view named with the current time, and a page
     * with no channels is deleted again. Otherwise one view covers every window: a page count of 3
     * plus 1, times 4 cells, gives 16.
     */
    private void saveAllChannel() {
    	if (!mIsPushEvent) {
			ViewManager.instance().delViewByType(2);
			if (mIsViewMode) {
				for (int i = 0; i < mViewSplits.size(); i++) {
					String viewName = ""+System.currentTimeMillis();
					FavoriteView view = new FavoriteView(viewName, 2, mViewSplits.get(i));
					ViewManager.instance().addView(view);
					// The id read from the view sequence is taken as the id of the view just
					// added.
					int viewID = DBHelper.instance().getSequence("view");
					List<ViewChannel> viewChannels = mViewChnArrays.get(i);
					if (viewChannels.size() == 0) {
						ViewManager.instance().delViewById(viewID);
					} else {
						ViewChannelManager.instance().insertChannelsByViewid(viewID, viewChannels);
					}
				} 
			} else {
				if (mPlayerComponent.getAllCameras().size() > 0) {
					String viewName = ""+System.currentTimeMillis();
					mLivePreviewManager.saveViewToDB(viewName, 2, 0, (mPlayerComponent.getPageCount() + 1) * mPlayerComponent.getPageCellNumber());
				}
			} 
		}
    }
      
    /**
     * No remembered view does nothing; one view plays directly without view mode; several views
     * enter view mode at the first.
     */
    private void openAllChannel() {
    	List<FavoriteView> views = ViewManager.instance().getViewsByType(2);
		if (views.size() == 0) return;
		if (views.size() == 1) {
			List<ViewChannel> viewChannels = ViewChannelManager.instance().getChannelsByViewId(views.get(0).getId());
    		playChannelsByViewId(views.get(0).getWinowdCount(), viewChannels, false);
		} else {
			ArrayList<Integer> viewIds = new ArrayList<Integer>();
			for (FavoriteView view : views) {
				viewIds.add(view.getId());
			}
			playViewChannels(viewIds);  
		}
    }
    
	/**
	 * Portrait means width is no greater than height, so a square screen counts as portrait.
	 */
	private void getScreenSize() {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		mIsPortrait = mScreenWidth <= mScreenHeight ? true : false;
	}
	
    /**
     * Fullscreen uses the whole screen. Portrait makes the window 10/13 as tall as it is wide, so
     * 1300 px wide gives 1000 px tall, with push mode first subtracting its left margin. Landscape
     * gives -1 for both, which RelativeLayout.LayoutParams treats as MATCH_PARENT.
     */
    private void getSurfaceSize() {
    	if (mIsFullMode) {
    		mSurfaceRootWidth = mScreenWidth;
    		mSurfaceRootHeight = mScreenHeight;
    	} else if (mIsPushEvent) {
    		if (mIsPortrait) {
    			mSurfaceRootWidth = mScreenWidth
    					- getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
    			mSurfaceRootHeight = mSurfaceRootWidth * 10 / 13;
    		} else {
    			mSurfaceRootWidth = -1;
    			mSurfaceRootHeight = -1;
    		}
    	} else { //普通模式
    		if (mIsPortrait) {
    			mSurfaceRootHeight = mScreenWidth * 10 / 13;
    			mSurfaceRootWidth = mScreenWidth;
    		} else {
    			mSurfaceRootHeight = -1;
    			mSurfaceRootWidth = -1;
    		}
    	}
    }
	
	/**
	 * A fast repeat on the same view id is dropped; each handled click restarts the fullscreen
	 * auto-hide countdown.
	 */
	@Override
	public void onClick(View view) {
		if (!UIUtility.isFastDoubleClick(view.getId())) {
			switch (view.getId()) {
			case R.id.livepreview_split_btn:
				onSplitClick(view);
				break;
			case R.id.livepreview_snapshot_btn:
				onSnapClick();
				break;
			case R.id.livepreview_record_btn:
				onRecordClick();
				break;
			case R.id.livepreview_realtime_btn:
				onRealTimeClick();
				break;
			case R.id.livepreview_audio_btn:
				onAudioClick();
				break;
			case R.id.livepreview_talk_btn:
				onTalkClick();
				break;
			case R.id.livepreview_encoding_btn:
				onStreamSwitchClick(view);
				break;
			case R.id.livepreview_alarmout_btn:
				onAlarmOutClick(view);
				break;
			case R.id.livepreview_ptz_btn:
				onPTZClick(view);
				break;
			case R.id.livepreview_favorite_btn:
				onFavoriteClick(view);
				break; 
			case R.id.livepreview_imageadjustment_btn:
				onColorClick(view);
				break;
			case R.id.livepreview_closeall_btn:
				onMemorySwitchClick();
				break;
			case R.id.livepreview_fullscreen_btn:
				onFullScreenClick();
				break;
			default:
				break;
			}
			resetHideHorMenu();
		}
	}
	
	/**
	 * Toggles instant playback on the selected playing window. Starting creates or updates the
	 * attached playback camera for the last mPrePlaybackTime seconds up to the player's current
	 * time and switches the window to it; stopping switches back to real time.
	 */
	private void onRealTimeClick() {
		DirectCamera realTimeCamera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
		if (realTimeCamera == null || !mLivePreviewManager.IsPlaying(mCurrentIndex)) return;
		mPlayerComponent.stopToolbarBtnFlash(mCurrentIndex, 2, FlashMode.Normal);
		if (mIsPlayback) {
			LogHelper.d("playback", "关闭即时回放，跳转到监视", null);
			mIsPlayback = false;
			mPlaybackIndex  = -1; 
			changleMenuState(mCurrentIndex);
			mPlayerComponent.switchPlayer(mCurrentIndex, true);
			mPlayerComponent.playAsync(mCurrentIndex);
		} else {
			LogHelper.d("playback", "开始即时回放：", null);
			mIsPlayback = true;
			mPlaybackIndex = -1;
			changleMenuState(mCurrentIndex); 
			Camera broCamera = mPlayerComponent.getBrotherCamera(mCurrentIndex);
			Time currentTime = mPlayerComponent.getCurTime(mCurrentIndex);
			if (broCamera == null) {
				LogHelper.d("playback", "第一次即时回放，添加Brothercamera", null);
				DirectPlaybackCamera playbackCamera = new DirectPlaybackCamera();
				playbackCamera.setLoginDevice(realTimeCamera.getLoginDevice());
				playbackCamera.setChannelNum(realTimeCamera.getChannelNum());
				playbackCamera.setChannelID(realTimeCamera.getChannelID());
				// Example: a current time of 10:00:30 with 15 seconds gives a range from 10:00:15
				// to 10:00:30.
				Time beginTime = new Time(currentTime.toSeconds() - mPrePlaybackTime);
				playbackCamera.setBeginTime(beginTime.getNET_TIME());
				playbackCamera.setEndTime(currentTime.getNET_TIME());
				// A real-time stream of type 2 plays back as type 1; anything else plays back as
				// type 2.
				int playBackType = 2;
				if (realTimeCamera.getStreamType() == 2) {
					playBackType = 1;
				}
				playbackCamera.setStreamType(playBackType);
				LogHelper.d("playback", "时间为："+beginTime.toString() + "----"+ currentTime.toString(), null);
				mPlayerComponent.addBrotherCamera(mCurrentIndex, BASE_BROTHER_INDEX, playbackCamera);
			} else { 
				LogHelper.d("playback", "即时回放，修改Brothercamera时间", null);
				DirectPlaybackCamera playbackCamera = (DirectPlaybackCamera)broCamera;
				Time beginTime = new Time(currentTime.toSeconds() - mPrePlaybackTime);
				playbackCamera.setBeginTime(beginTime.getNET_TIME());
				playbackCamera.setEndTime(currentTime.getNET_TIME());
				int playBackType = 2;
				if (realTimeCamera.getStreamType() == 2) {
					playBackType = 1;
				}
				playbackCamera.setStreamType(playBackType);
				LogHelper.d("playback", "时间为："+beginTime.toString() + "----"+ currentTime.toString()+"-----码流："+playBackType, null);
			}
			mPlayerComponent.switchPlayer(mCurrentIndex, true);
			mPlayerComponent.playAsync(mCurrentIndex);
		}
	}

	 // 根据回放状态为相应的窗口设置按钮状态
	private void changleMenuState (int index) {
		// The playback button is lit only on the window that is both in playback and selected,
		// where stream, alarm and colour are disabled; while playback runs, the button is disabled
		// on other windows.
		if (mIsPlayback) { 
			if (mPlaybackIndex == index && mCurrentIndex == index) {
				mMenuRealTime.setSelected(true);
				UIUtility.setEnabled(mMenuRealTime, true);
				UIUtility.setEnabled(mMenuStream, false);
			    UIUtility.setEnabled(mMenuAlarm, false);
				UIUtility.setEnabled(mMenuColor, false);
			} else {
				mMenuRealTime.setSelected(false);
				UIUtility.setEnabled(mMenuRealTime, false);
				UIUtility.setEnabled(mMenuStream, true);
			    UIUtility.setEnabled(mMenuAlarm, true);
				UIUtility.setEnabled(mMenuColor, true);
			} 
		} else { 
			mMenuRealTime.setSelected(false);
			UIUtility.setEnabled(mMenuRealTime, true);
			UIUtility.setEnabled(mMenuStream, true);
		    UIUtility.setEnabled(mMenuAlarm, true);
			UIUtility.setEnabled(mMenuColor, true);
		}  
	}
	
	/**
	 * Toggles the PTZ panel; mIsCloudMode and the button's selected state change together, and
	 * setConfiguration reads that state in landscape.
	 */
	private void onPTZClick(View view) { 
		if (mIsCloudMode) {
			 mIsCloudMode= false;
			 view.setSelected(false); 
			 mCloudRudder.setVisibility(View.GONE);
			 mCloudFunView.setVisibility(View.GONE);
		} else { 
			mIsCloudMode = true; 
			view.setSelected(true);
			mCloudRudder.setVisibility(View.VISIBLE);
			mCloudRudder.bringToFront();
			mCloudFunView.setVisibility(View.VISIBLE);
			mCloudFunView.bringToFront();
		}
	}
	
	/**
	 * Fullscreen forces landscape, and leaving it hands orientation back to the sensor; the screen
	 * size is read again before the layout is rebuilt.
	 */
	private void onFullScreenClick() {
		if (mIsFullMode) {
			mIsFullMode = false;
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			getScreenSize();
			setNormalScreen();
		} else {
			mIsFullMode = true;
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getScreenSize();
            setfullScreen();
		}
	}

	/**
	 * The play area is pinned above the bottom menu with a bottom margin equal to the menu height,
	 * the title returns and the auto-hide timer stops.
	 */
	private void setNormalScreen() {
		mActivity.getWindow().addFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		mActivity.getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN); 
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayWindowParent.getLayoutParams(); 
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, mBottomMenuView.getHeight());
		params.addRule(RelativeLayout.ABOVE, R.id.preview_bottom_menu_layout);
		mPlayWindowParent.setLayoutParams(params);

		mTitleView.setVisibility(View.VISIBLE);
		mBottomMenuView.startAnimation(mShowHorMenuAnimation);
		mBottomMenuView.setVisibility(View.VISIBLE);
		mMenuFullScreen.setImageResource(R.drawable.livepreview_menu_fullscreen);
		
		stopHideHorMenu();
		resetPlayWindow();
	}
	
	/**
	 * The play area reaches the bottom, the title hides, the menu overlays the video and starts
	 * its auto-hide, and the PTZ panels are raised 50 dp.
	 */
	private void setfullScreen() {
		mActivity.getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		mActivity.getWindow().clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		mBottomMenuView.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayWindowParent.getLayoutParams(); 
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mPlayWindowParent.setLayoutParams(params);
		
		mTitleView.setVisibility(View.GONE);
		
		mBottomMenuView.startAnimation(mShowHorMenuAnimation);
		mBottomMenuView.setVisibility(View.VISIBLE);
		mMenuFullScreen.setImageResource(R.drawable.livepreview_menu_normalscreen);
		
		// 设置云台面板位置
		RelativeLayout.LayoutParams rudderParams = (RelativeLayout.LayoutParams) mCloudRudder.getLayoutParams();
		rudderParams.setMargins(rudderParams.leftMargin, rudderParams.topMargin, rudderParams.rightMargin, UIUtility.dip2px(mActivity, 50));
		mCloudRudder.setLayoutParams(rudderParams);
		RelativeLayout.LayoutParams funParams = (RelativeLayout.LayoutParams) mCloudFunView.getLayoutParams();
		funParams.setMargins(funParams.leftMargin, funParams.topMargin, funParams.rightMargin, UIUtility.dip2px(mActivity, 50));
		mCloudFunView.setLayoutParams(funParams);

		startHideHorMenu();
		mBottomMenuView.bringToFront();
		resetPlayWindow();
	}

	/**
	 * Closing audio restores stream 2 if flag 126 shows it was in use before audio opened. Opening
	 * audio during a talk only stops the talk and sets mIsOpenAudio, and message 109 opens audio
	 * later. Otherwise the current stream goes into flag 126, HD switches to SD with a notice, and
	 * audio opens.
	 */
	private void onAudioClick() {
		if (null == mLivePreviewManager || mActivity.isFinishing()) return;
			if (mLivePreviewManager.IsSoundOn()) {
			// 判断之前是否要恢复原码流
			Integer preStreamType = (Integer) mPlayerComponent.getFlag(mCurrentIndex, 126);
			if (preStreamType != null) {
				DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
				if (camera != null) {
					if (preStreamType.intValue() == 2) {
						changeStreamType(mCurrentIndex, 2, null);
					}
				}
			}
			mLivePreviewManager.closeAllAudio();
			mMenuSound.setSelected(false);
		} else {  
			if (mLivePreviewManager.IsTalking()) {// 如果正在对讲 先停止
				mMenuTalk.setSelected(false); 
				mLivePreviewManager.stopTalkTask(false);
				mIsOpenAudio = true;
			} else {
				DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
				if (camera != null) {
					mPlayerComponent.addFlag(mCurrentIndex, 126, camera.getStreamType());
					if (camera.getStreamType() == 2) {
						showToast(R.string.preview_auto_switch_sub_stream);
						changeStreamType(mCurrentIndex, 3, null);
					}
				}
				mLivePreviewManager.openAudio(mCurrentIndex);
				
				mMenuSound.setSelected(true);
			}
		}
	}
	/**
	 * A tap during talk stops it. Starting needs a playing window and no request in progress;
	 * sound is switched off first through onAudioClick, which also restores the stream. Message
	 * 107 or 108 clears mIsStartTalk.
	 */
	private void onTalkClick() {
		if (null == mLivePreviewManager || mActivity.isFinishing()) return;
		if (mLivePreviewManager.IsTalking()) { 
			showProgressDialog(getString(R.string.common_msg_connecting), false); 
			mLivePreviewManager.stopTalkTask(false);
		} else if (mLivePreviewManager.IsPlaying(mCurrentIndex) && !mIsStartTalk) { 
			mIsStartTalk = true;
			showProgressDialog(getString(R.string.common_msg_connecting), false);
			if (mLivePreviewManager.IsSoundOn()) {
				onAudioClick();
			}
			DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
			TalkOutParam talkOutParam = new TalkOutParam();
			mLivePreviewManager.startTalkTask(ChannelManager.instance().getChannelByID(camera.getChannelID()).getdId(), mCurrentIndex, talkOutParam);
		}
	}
	
	/**
	 * Opens the talk-device chooser with the current talk device; the choice returns under request
	 * 112.
	 */
	private void onLongTalkClick() {
		if (!mIsOpenDialog) {
			Intent i = new Intent();
			i.putExtra("talkId", mTalkDeviceId);
			i.setClass(mActivity, DeviceTalkActivity.class);    	
			startActivityForResult(i, 112);
			mIsOpenDialog = true;
		}
	}
	
	/**
	 * Recording needs a playing window and a usable, non-full SD card. The start time is kept in
	 * the window's startTime flag, and a stop within 1000 ms of it is ignored.
	 */
	private void onRecordClick() { 
		if (null == mLivePreviewManager || mActivity.isFinishing()) return;
		if (!mLivePreviewManager.IsPlaying(mCurrentIndex)) return;
		if (!SDCardUtil.isSDCardUseable()) {
			showToast(R.string.common_msg_no_sdcard);
			return;
		}
		if (!SDCardUtil.checkSDCard()) { // 判断是否已满
			showToast(R.string.common_msg_sdcard_full);
			return;
		}
		if (!mPlayerComponent.isRecording(mCurrentIndex)) {  
			String videoPath = PICTUREPATH + "video/";
			mLivePreviewManager.startRecord(mCurrentIndex, videoPath); 
		    long nStartTime = System.currentTimeMillis();  
		    mPlayerComponent.addFlag(mCurrentIndex, "startTime", nStartTime);
		} else {
			if (mPlayerComponent.getFlag(mCurrentIndex, "startTime") != null) {
				long  startTime = (Long) mPlayerComponent.getFlag(mCurrentIndex, "startTime");
				long curTime = System.currentTimeMillis();
				if (curTime - startTime < 1000) {
					return; 
				}
			}
			mLivePreviewManager.stopRecord(mCurrentIndex);
		}
	}
	
	/**
	 * The capture mode comes from local settings read in initData.
	 */
	private void onSnapClick() {
		mLivePreviewManager.capture(mCaptureMode, mCurrentIndex);
	}
	
	/**
	 * Shows a pop-up above the anchor with its arrow under the anchor centre, scrolling the menu
	 * until an anchor cut off at either edge is fully visible. Example: pop-up 400 px wide, screen
	 * 1280, anchor centre 1200: only 80 px remain on the right, so the arrow margin is 400 - 80
	 * minus half the arrow width.
	 */
	public void showAsPullUp(PopupWindow popupWindow, View anchorView, View parentView,
			int xoff, int yoff) {
		View arrowView = popupWindow.getContentView().findViewById(R.id.poptriangle);
		int[] poptriangleSize = getIconSize(R.drawable.common_body_poptriangle_bg);
		Display display = getActivity().getWindowManager().getDefaultDisplay();  
		int screenWidth = display.getWidth();
		int[] anchorCenter = new int[2];
		int[] locationX = new int[2];  
		anchorView.getLocationOnScreen(locationX);
		if (locationX[0] < 0) {
			int x = mMenuView.getScrollX();
			mMenuView.smoothScrollTo(locationX[0] + x,0);
			locationX[0] = 0;
		} 
		
		if (locationX[0] + anchorView.getWidth() > screenWidth) {
			int x = mMenuView.getScrollX();
			int scrollX = locationX[0] + anchorView.getWidth() - screenWidth;
			mMenuView.smoothScrollTo(x+scrollX, 0);
			locationX[0] = locationX[0] - scrollX;
		}
		
		int[] locationY = new int[2];
		parentView.getLocationOnScreen(locationY);
		anchorCenter[0] = locationX[0] + anchorView.getWidth() / 2;
		if (mIsPushEvent && !mIsPortrait) {
			anchorCenter[1] = locationY[1] + getResources().getDimensionPixelOffset(R.dimen.landscape_timebar_pannel_height);
		} else {
			anchorCenter[1] = locationY[1];
		}
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorCenter[0] + xoff, anchorCenter[1] - popupWindow.getHeight() + yoff);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
		if (anchorCenter[0] < popupWindow.getWidth() / 2) {
			param.leftMargin = anchorCenter[0] - poptriangleSize[0] / 2;
		} else if (screenWidth - anchorCenter[0] < popupWindow.getWidth() / 2) {
			param.leftMargin = popupWindow.getWidth() - (screenWidth - anchorCenter[0]) - poptriangleSize[0] / 2; 
		} else {
			param.leftMargin = popupWindow.getWidth() / 2 - poptriangleSize[0] / 2;
		}
		arrowView.setLayoutParams(param);
		MainActivity.getInstance().showPopBg();
	}
	
	/**
	 * The split pop-up is not offered in view mode, where each view sets its own split.
	 */
	private void onSplitClick(View view) {
		if (!mIsViewMode) {
    		stopHideHorMenu();
    		showAsPullUp(mPopSplitView, mMenuSplit, mBottomMenuView, -mPopSplitView.getWidth()/2, -4);
		} 
	}

	/**
	 * In view mode it closes everything; otherwise it reopens remembered channels when nothing
	 * plays and closes everything when something does. Closing uses the synchronous path.
	 */
	private void onMemorySwitchClick() {
		if (mIsViewMode) {
			saveAndcloseAll(false);
		} else {
			if (mPlayerComponent.getAllCameras().size() == 0) {
				openAllChannel();
			} else {
				saveAndcloseAll(false);
			}
		}
	}
	
	/**
	 * Only a window in PLAYING state opens the stream pop-up, with the button for its current type
	 * highlighted.
	 */
	private void onStreamSwitchClick(View view) {
		final DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
		if (camera == null) return;
		Player.PlayerStatus status = mPlayerComponent.getPlayerStatus(mCurrentIndex);
		if (status == Player.PlayerStatus.PLAYING) {
			mStreamHDMenu.setSelected(false);
			mStreamSDMenu.setSelected(false);
			if (camera.getStreamType() == 2) {
				mStreamHDMenu.setSelected(true);
			} else {
				mStreamSDMenu.setSelected(true);
			}
			stopHideHorMenu(); 
			showAsPullUp(mPopStreamView, mMenuStream, mBottomMenuView, -mPopStreamView.getWidth()/2, -4);
		}
	}
	
	/**
	 * Alarm outputs are queried only for a playing window; the reply arrives as message 119 or
	 * 120.
	 */
	private void onAlarmOutClick(View view) {
		if (null == mLivePreviewManager || mActivity.isFinishing()) return;
		if (mLivePreviewManager.IsPlaying(mCurrentIndex)) {
			showProgressDialog(getString(R.string.common_msg_wait), false);
			mLivePreviewManager.queryAlarmOutChannels(mWindowComponent.getSelectedWindowIndex());
		}
	}
	
	private void onFavoriteClick(View view) {
		if (mLivePreviewManager.hasPlayerInCurrentPage()) {
			showAsPullUp(mPopFavoriteView, view, mBottomMenuView, -mPopFavoriteView.getWidth()/2, -4);
			stopHideHorMenu();
		}
	}
	
	/**
	 * The pop-up opens straight away with the old slider values, which message 111 or 113 fills in
	 * once the colour config arrives; 112 closes it.
	 */
	private void onColorClick(View view) {
		if (null == mLivePreviewManager || mActivity.isFinishing()) return;
		if (mLivePreviewManager.IsPlaying(mCurrentIndex)) {
			stopHideHorMenu();
			showProgressDialog(getString(R.string.common_msg_wait), false);
			mLivePreviewManager.getVideoColorInfo(mWindowComponent.getSelectedWindowIndex());
			showAsPullUp(mPopContrastView, view, mBottomMenuView, -mPopContrastView.getWidth()/2, -4);
		}
		return;
	}
	
	/** 拖动开始. */
	@Override
	public boolean onTranslateBegin(int nWinIndex) {
		return false;
	}

	/** 拖动结束. */
	@Override
	public boolean onTranslateEnd(int nWinIndex) {
		return false; 
	}

	/** 拖动过了首尾页的回调. */
	@Override
	public void onNoMorePage(boolean isHead) {
		// Dragging past the first or last player page moves between view pages. Nothing happens
		// outside view mode or while a window of a multi-cell view page is maximised, and paging
		// stops at the first and last view.
		if (!mIsViewMode || (mPlayerComponent.isWindowMaximized() && mViewSplits.get(mCurrentViewPage) != 1)) return;
		if (!isHead) {
			if (mCurrentViewPage >= mViewIds.size() - 1) return;
			mCurrentViewPage ++; 
			playChannelsByViewId(mViewSplits.get(mCurrentViewPage), mViewChnArrays.get(mCurrentViewPage), true);
		} else {
			if (mCurrentViewPage <= 0) return;
			mCurrentViewPage --;
			playChannelsByViewId(mViewSplits.get(mCurrentViewPage), mViewChnArrays.get(mCurrentViewPage), true);
		} 
		setPageTips(true);
	}

	@Override
	public void onBadFile(int index) { } 
    
	@Override
	public void onFileTime(int index, Time beginTime, Time endTime) { }
	
	/**
	 * Returns null without a camera or when the device's handle is 0; otherwise the handle gains a
	 * reference before it is returned.
	 */
	private LoginHandle getLoginHandleByIndex() {
		DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(mCurrentIndex);
		if (camera == null) return null;
    	LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(camera.getLoginDevice());
		if (loginHandle.getHandle() == 0) {
			return null;
		}
		loginHandle.addRef();
		return loginHandle;
    }

	@Override
	public void onSlippingBegin(Direction direction) {}

	/**
	 * Events from the activity: 0 plays a channel list, 1 plays saved views, and 43 removes the
	 * dim background.
	 */
	@Override
	public void handleMessege(int eventId, Bundle bundle) {
		switch (eventId) {
		case 0:{ 
			if (bundle != null) {
				playChannels(bundle.getIntegerArrayList("playchannels"));
			}
			break;
		} 
		case 1: {
			if (bundle != null) {
				playViewChannels(bundle.getIntegerArrayList("playviews"));
			}
			break;
		}
		case 43: {
			MainActivity.getInstance().hindPopBg();
			break;
		}
		default:
			break;
		}
	}
	
	// 全屏横屏时，菜单显示3秒后自动隐藏
	private class HideHorMenuThread extends Thread {
		/**
		 * Counts seconds while mbHideHorMenu is set and hides the menu when the count reaches
		 * exactly 3. resetHideHorMenu sets the count back to 0, which restarts the three seconds
		 * without a new thread.
		 */
		@Override
		public void run() {
			while (mbHideHorMenu) {
				mShowSecond ++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}
				if (mShowSecond == 3) {
					mbHideHorMenu = false;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Checked again on the UI thread, since the screen may have left
							// landscape fullscreen during the wait.
							if (!mIsPortrait && mIsFullMode) {
								mBottomMenuView.startAnimation(mHideHorMenuAnimation);
								mBottomMenuView.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}
	}
	private HideHorMenuThread mHideMenuThread = null;
	
	private void startHideHorMenu() {  
		// 仅横屏全屏时处理
		if (mIsPortrait || !mIsFullMode) {
			return;
		}
		mShowSecond = 0;
		mbHideHorMenu = true;
		// A new thread starts only when none is alive; a living thread picks up the reset counter
		// and flag.
		if (mHideMenuThread == null || !mHideMenuThread.isAlive()) {
			mHideMenuThread = new HideHorMenuThread();
			mHideMenuThread.start();
		}
	}
	
	private void stopHideHorMenu() {
		if (mIsPortrait || !mIsFullMode) {
			return;
		}
		mbHideHorMenu = false;
		mShowSecond = 0; 
		// The thread is not interrupted; it leaves its loop after its current sleep once it sees
		// the cleared flag.
		mHideMenuThread = null;
	}
	
	private void resetHideHorMenu() {
		if (mIsPortrait || !mIsFullMode) {
			return;
		}
		mHideHorMenuAnimation.reset();
		mShowSecond = 0;
	}

	@Override
	public void onResolutionChanged(int index, int width, int height){}
	
	@Override
	public void onSurfaceChanged(CellWindow win, int winIndex, int width, int height){}

	@Override
	public void onPTZZooming(int winIndex, float scale) {}

	@Override
	public void onProgressChanged(int type, SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(int type, SeekBar seekBar) {
	}

	/**
	 * The new value is written into the cached colour config and the whole config is sent for the
	 * selected window, with the reply arriving as message 113 or 114. Nothing is sent before a
	 * config has been fetched.
	 */
	@Override
	public void onStopTrackingTouch(int type, SeekBar seekBar) {
		if (mLivePreviewManager.IsPlaying(mCurrentIndex) && mLivePreviewManager.getVideoColorInfo() != null) {
			showProgressDialog(getString(R.string.common_msg_wait), false);
			AV_CFG_VideoColor color = mLivePreviewManager.getVideoColorInfo().stuColor[0];
			int progress = seekBar.getProgress();
			switch (type) { 
			case 1: // 亮度
				color.nBrightness = progress;
				break;
			case 2: // 对比度
				color.nContrast = progress;
				break;
			case 3: // 色度
				color.nHue = progress;
				break;
			case 4: // 饱和度
				color.nSaturation = progress;
				break;
			default:
				break;
			}
			mLivePreviewManager.setVideoColoeInfo(mWindowComponent.getSelectedWindowIndex());
		}
	}

	@Override
	public void onReset() {
		if (mLivePreviewManager.IsPlaying(mCurrentIndex) && mLivePreviewManager.getVideoColorInfo() != null) {
			showProgressDialog(getString(R.string.common_msg_wait), false);
			AV_CFG_VideoColor color = mLivePreviewManager.getVideoColorInfo().stuColor[0];
			// Reset sets all four values to 50 and sends them in one call.
			color.nBrightness = 50;
			color.nContrast = 50;
			color.nHue = 50;
			color.nSaturation = 50;
			mLivePreviewManager.setVideoColoeInfo(mWindowComponent.getSelectedWindowIndex());
		}
	}  
	
	/**
	 * Pop-ups anchored to the old layout close before the layout is rebuilt; the configuration's
	 * orientation overrides the width-height test in getScreenSize.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dismissAllPopWindows(); 
		getScreenSize(); 
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  
			mIsPortrait = false; 
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {   
			mIsPortrait = true; 
		} 
		setConfiguration();
	}
	
	/**
	 * Portrait shows the PTZ panel beneath the window and hides its menu button; landscape shows
	 * the button and lets its state decide whether the panel shows. Page tips sit below the window
	 * in portrait when there is room, else near the bottom.
	 */
	private void setConfiguration() {
		resetPlayWindow();
		// 竖屏 
		if (mIsPortrait) {
			int empty = getPortraitEmptyHeight(mSurfaceRootHeight);
			
			mMenuCloud.setVisibility(View.GONE);
			mMenuCloudLy.setVisibility(View.GONE);
			int margin;
			// 调整云台面板位置 
			if (mIsPushEvent) {
				// The margin is 3% of the width with a floor: outside push mode 1280 px gives 38
				// px with a floor of 25, and push mode takes 3% of the width minus 100 dp with a
				// floor of 20.
				margin = (mScreenWidth - UIUtility.dip2px(getActivity(), 100)) * 3 /100;
				if (margin <20) {
					margin = 20;
				}
			} else {
				margin = mScreenWidth * 3 /100;
				if (margin < 25) {
					margin = 25;
				}
			}
			
			RelativeLayout.LayoutParams rudderParams = (RelativeLayout.LayoutParams) mCloudRudder.getLayoutParams();
			if (mIsPushEvent) {
				rudderParams.setMargins(UIUtility.dip2px(getActivity(), 20), rudderParams.topMargin, rudderParams.rightMargin, 
						UIUtility.dip2px(getActivity(), 10)); 
			} else {
				rudderParams.setMargins(margin, rudderParams.topMargin, rudderParams.rightMargin,
						UIUtility.dip2px(getActivity(), 10));  
			}
 
			mCloudRudder.setLayoutParams(rudderParams); 
			mCloudRudder.setVisibility(View.VISIBLE); 
			mCloudRudder.bringToFront();
			
			RelativeLayout.LayoutParams funParams  =(RelativeLayout.LayoutParams) mCloudFunView.getLayoutParams();
			 
			int width;
			// The lens panel gets the width left after both margins and a fixed allowance for the
			// rudder, 320 dp in push mode and 250 dp otherwise, capped at 380 dp.
			if (mIsPushEvent) { 
				width = mScreenWidth - margin*2 - UIUtility.dip2px(getActivity(), 320);
			} else { 
				width = mScreenWidth - margin*2 - UIUtility.dip2px(getActivity(), 250);
			} 
			if (width > UIUtility.dip2px(getActivity(), 380)) {
				width = UIUtility.dip2px(getActivity(), 380);
			}
			funParams.setMargins(funParams.leftMargin, funParams.topMargin, margin, UIUtility.dip2px(getActivity(), 10)   
					);
			funParams.addRule(RelativeLayout.ALIGN_RIGHT, mCloudRudder.getId());
			funParams.width = width;
			funParams.height = UIUtility.dip2px(getActivity(), 250);
			 
			mCloudFunView.setLayoutParams(funParams);
			mCloudFunView.setVisibility(View.VISIBLE); 
			mCloudFunView.bringToFront();
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			// Tips go 12 dp below the window only if the empty band is taller than the tips plus
			// 12 dp; otherwise they sit 27 dp plus the band above the bottom.
			if (empty > mHorTipsSwitch.getViewHeight() + UIUtility.dip2px(getActivity(), 12)) {
				pageTipsParams.addRule(RelativeLayout.BELOW, R.id.preview_window);
				pageTipsParams.setMargins(0, UIUtility.dip2px(getActivity(), 12), 0, 0);
			} else {
				pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				pageTipsParams.setMargins(0, 0, 0,UIUtility.dip2px(getActivity(), 27) + empty);
			}
			mHorTipsSwitch.setLayoutParams(pageTipsParams);
			mPortraitCloud.setVisibility(View.VISIBLE);
			mCloudFunView.setCloudType(CloudFunPan.CloudType.Ver_Cloud);
			if (mIsPushEvent) {
				mPushDividerView.setVisibility(View.GONE);
			}
		} else {// 横屏 
			mMenuCloud.setVisibility(View.VISIBLE);
			mMenuCloudLy.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rudderParams = (RelativeLayout.LayoutParams) mCloudRudder.getLayoutParams();
			rudderParams.setMargins(rudderParams.leftMargin, rudderParams.topMargin, rudderParams.rightMargin, UIUtility.dip2px(getActivity(), 50));
			mCloudRudder.setLayoutParams(rudderParams);
			RelativeLayout.LayoutParams funParams = (RelativeLayout.LayoutParams) mCloudFunView.getLayoutParams();
			funParams.height = UIUtility.dip2px(getActivity(), 200);
			funParams.width = UIUtility.dip2px(getActivity(), 200);
			funParams.setMargins(funParams.leftMargin, funParams.topMargin, funParams.rightMargin, UIUtility.dip2px(getActivity(), 50));
			mCloudFunView.setLayoutParams(funParams);
			if (mMenuCloud.isSelected()) {
				mCloudRudder.setVisibility(View.VISIBLE);
				mCloudRudder.bringToFront();
				mCloudFunView.setVisibility(View.VISIBLE);
				mCloudFunView.bringToFront();
			} else {
				mCloudRudder.setVisibility(View.GONE); 
				mCloudFunView.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL); 
			pageTipsParams.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27));
			mHorTipsSwitch.setLayoutParams(pageTipsParams);
			mPortraitCloud.setVisibility(View.GONE);
			mCloudFunView.setCloudType(CloudFunPan.CloudType.Hor_Cloud);
			if (mIsPushEvent) {
				mPushDividerView.setVisibility(View.VISIBLE); 
			}
		}
	}
	
	/**
	 * Half the screen height left after the status bar, title, play window, portrait PTZ panel and
	 * bottom menu, never below 0. Example: 1600 - 40 - 100 - 900 - 300 - 100 leaves 160, giving
	 * 80.
	 */
	private int getPortraitEmptyHeight(int playWinHeight) {   
		int empty = (mScreenHeight - UIUtility.getStatusBarHeight(getActivity()) - 
				getResources().getDimensionPixelOffset(R.dimen.common_title_height) - playWinHeight - 
				getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height) - 
				getResources().getDimensionPixelOffset(R.dimen.common_bottom_menu_height))/2; 
		if (empty < 0) {
			empty = 0;
		} 
		return empty;
	} 

	/** 根据当前屏幕的尺寸，重新设置播放窗口大小. */
	private void resetPlayWindow() { 	
		// Recomputes the target size for the current mode, then applies fresh LayoutParams; only
		// portrait centres the window.
		getSurfaceSize();  
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSurfaceRootWidth, mSurfaceRootHeight); 
		if (mIsPortrait) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		mPlayWindow.setLayoutParams(params);
		mPlayWindow.requestLayout();
	}

	@Override
	public void onReceiveData(int index, int len) { 
	}
	
    /**
     * Stopping halts snapshots and talk and stops the current page's players; onStart replays that
     * page.
     */
    @Override
    public void onStop() {
    	super.onStop();     
    	mLivePreviewManager.stopSnapShoting();  
    	mLivePreviewManager.stopTalkTask(false);
    	mPlayerComponent.stopCruPageAsync();
    	dismissAllPopWindows(); 
    }
	@Override
	public boolean onBackPressed() {
		if (mListViewLy.getVisibility() == View.VISIBLE) {
			hideListView();
			return true;
		}  
		return false;
	}
	
	/**
	 * Tapping the already selected window in landscape fullscreen toggles the menu; selecting
	 * another window refreshes the menu state and, in that mode, restarts the hide countdown. With
	 * sound on, audio follows the new selection.
	 */
	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		 LogHelper.d(TAG,"oldWinIndex:"+ oldWinIndex+",newWinIndex:"+newWinIndex,null);
		 mCurrentIndex = newWinIndex;
		 if (newWinIndex == oldWinIndex) {
			if (!mIsPortrait && mIsFullMode) {
				if (mBottomMenuView.getVisibility() == View.VISIBLE) {
					mBottomMenuView.startAnimation(mHideHorMenuAnimation);
					mBottomMenuView.setVisibility(View.GONE);
					stopHideHorMenu();
				} else {
					mBottomMenuView.startAnimation(mShowHorMenuAnimation);
					mBottomMenuView.setVisibility(View.VISIBLE);
					startHideHorMenu();
				}
			}
		} else {
			if (!mIsPortrait && mIsFullMode && mBottomMenuView.getVisibility() == View.VISIBLE) {
				resetHideHorMenu();
			}
			changleMenuState(newWinIndex);
		}
		 if (mLivePreviewManager.IsSoundOn()) {
			 mLivePreviewManager.openAudio(newWinIndex);
		 }
	}
	
	private void dismissAllPopWindows() { 
		dismissPopWindow(mPopSplitView); 
		dismissPopWindow(mPopFavoriteView);
		dismissPopWindow(mPopStreamView);
		dismissPopWindow(mPopContrastView);
	}
	
	/**
	 * The first start is skipped, since startup playback is posted from initData; later starts
	 * replay the page that onStop stopped.
	 */
	@Override
	public void onStart() {
		if (mIsFirst) {
			mIsFirst = false;
		} else { 
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mPlayerComponent.playCurPageAsync();
				}
			}); 
		}
		super.onStart();
	}

	@Override
	public void onSwapCell(int moveWinIndex, int desWinIndex) { 
		// In view mode, the entry for moveWinIndex gets the position the player reports for
		// moveWinIndex, and the entry for desWinIndex the position reported for desWinIndex; the
		// layout is then saved.
		final int moveWinPosition = mPlayerComponent.getWinPosition(desWinIndex);
        final int desWinPosition = mPlayerComponent.getWinPosition(moveWinIndex);
        LogHelper.d(TAG, "moveWinIndex:"+moveWinIndex+",desWinIndex:"+desWinIndex,null);
        LogHelper.d(TAG, "moveWinPosition:"+moveWinPosition+",desWinPosition:"+desWinPosition,null);
        if (mIsViewMode) {
        	ViewChannel oldChannel = getViewChannelByIndex(moveWinIndex);
        	if (oldChannel != null) {
        		LogHelper.d(TAG, "设置老窗口位置："+desWinPosition,null);
        		oldChannel.setWindowNum(desWinPosition);
        	}
        	ViewChannel swapChannel = getViewChannelByIndex(desWinIndex);
        	if (swapChannel != null) {
        		LogHelper.d(TAG, "设置被交换窗口位置："+moveWinPosition,null);
        		swapChannel.setWindowNum(moveWinPosition);
        	}
        }
		if (mPlayerComponent.getAllCameras().size() > 0) {
			saveAllChannel();
		}
	}

	/**
	 * May be called off the UI thread; it is forwarded as message 124 with the window index and
	 * error code.
	 */
	@Override
	public void onRecordStop(int index, int errorCode) { 
		LogHelper.d(TAG, "录像停止，窗口："+index+",停止原因："+(errorCode == 0 ? "正常停止":"SD卡异常停止"), null);
		Message startMsg = mHandler.obtainMessage();
		startMsg.what = 124;
		startMsg.arg1 = getWindowIndexByIndex(index);
		startMsg.arg2 = errorCode;
		mHandler.sendMessage(startMsg);
	}

	/**
	 * Runs on the UI thread: a talk with this device is stopped, the manager is given the device
	 * id, and the device is logged out.
	 */
	@Override
	public void onDisConnect(long hLoginID, final String strDevIp,final int devPort, final int deviceID) {
		LogHelper.d(TAG, "回调到界面层：设备已掉线："+strDevIp, null);
		mActivity.runOnUiThread(new Runnable() { 
			@Override
			public void run() { 
				if (mLivePreviewManager.IsTalking()) {
					if (mTalkDeviceId == deviceID) { //只会关闭当前对讲
						mLivePreviewManager.stopTalkTask(false);
					}
				}
				mLivePreviewManager.disconnect(deviceID);
		        // 注销该设备的登录
		        LoginHandleManager.instance().logoutDeviceById(deviceID);
			} 
		});
	}

	@Override
	public boolean onEvent(EventType eventCode, String param1, String parem2) {
		// 更新分页指示器状态
		if (eventCode == IWindowListener.EventType.Event_Remove_All_Camera) {
			// Removing all cameras resets the page indicator to view pages in view mode or to
			// player pages otherwise.
			if (mIsViewMode) {
				setPageTips(true);
			} else {
				setPageTips(false);
			}
		}
		return false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
