/*
 * Drives a video playback screen: a grid of play windows, a bottom button bar, a time bar and
 * pop-ups for choosing the split and deleting a window. User taps, player callbacks and device
 * disconnects are turned into numbered messages for mHandler, which updates window icons, toolbar
 * text and the time bar on the UI thread. Opening and controlling recordings is handed to
 * PlayBackManager, which shares mPlayerComponent and mHandler with this fragment. Each window's
 * record files, start date, scale and position sit in a PlaybackWinCell stored on its player under
 * the flag "winCell", and the time bar is rebuilt from it. onCreate must run initDate before
 * onCreateView, because mIsPushEvent from the arguments decides between a single-window mode and
 * the full grid.
 */
package com.mm.android.direct.intelbrasPad.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.direct.intelbrasPad.AppDefine;
import com.mm.android.direct.intelbrasPad.AppDefine.CENTER_ICON_MODE;
import com.mm.android.direct.intelbrasPad.DeviceListActivity;
import com.mm.android.direct.intelbrasPad.GuindManager;
import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.SDCardUtil;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.pageTips.PageTips;
import com.mm.android.direct.intelbrasPad.widget.timeBar.ClipRect;
import com.mm.android.direct.intelbrasPad.widget.timeBar.DateSeekBar;
import com.mm.android.direct.intelbrasPad.widget.timeBar.DateSeekBar.OnDateSeekBarChangeListener;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.IDisconnectEventListener;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.pc.player.DirectPlayBackPlayer;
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
import java.util.Date;

public class PlaybackFragment extends BaseFragment implements OnClickListener, IEventListener, IDisconnectEventListener{
	
	public static final int MAX_WIN_COUNT = 16;
	/**
	 * Static handle to the live fragment: set in initDate and cleared in onDestroy.
	 */
	public static PlaybackFragment instance = null;
	private IWindowComponent mWindowComponent;
	private PlayerComponent mPlayerComponent;
	private PlayWindow mPlayWindow;
	private View mBottomMenuView;
	private HorizontalScrollView mMenuView;
	private View mTimeBarParent;
	private PageTips mPageTips;
	private DateSeekBar mSeekBar;
	private boolean mIsPortrait;
	private PopupWindow mPopDeleteView;
	private PopupWindow mPopSplitView;
	private PlayBackManager mPlayBackManager;
	// 抓图模式，从配置 dss_config 中读取
	private int mCaptureMode = 0;
	/**
	 * True when the fragment was opened with the "isPushEvent" argument. It gives a single window
	 * with no split or close-all buttons, no title setup, and blank rather than "open" icons on
	 * stopped windows.
	 */
	private boolean mIsPushEvent;
	/**
	 * Set while the device list is open so that repeated open taps cannot launch it twice. Cleared
	 * when its result comes back.
	 */
	private boolean mIsShowDeviceList = false;
	
	// 横屏底部操作栏按钮
	ImageView mLandMenuSplit;
	ImageView mLandMenuSnap;
	ImageView mLandMenuRecord;
	ImageView mLandMenuSlow;
	ImageView mLandMenuPlay;
	ImageView mLandMenuFast;
	ImageView mLandMenuSound;
	ImageView mLandMenuCloseAll;
	
	//横屏底部导航分割按钮
	ImageView mLandMenuSplit4, mLandMenuSplit6;
	ImageView mLandMenuSplit9, mLandMenuSplit16;
	
	/**
	 * Taken in onCreateView. onActivityResult reads it to decide whether to send the playback
	 * guide request.
	 */
	private GuindManager mGuindManager;
	
	/**
	 * Each of the numbered messages below comes from this class or from PlayBackManager. Keeping
	 * the view changes here lets the player callbacks, which may arrive off the UI thread, post
	 * them instead of touching views directly.
	 */
	private Handler mHandler =  new Handler(){
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is hidden, or before the manager exists, are
			// dropped without effect. This also keeps late callbacks from touching views after
			// teardown.
			if(isVisible() && mPlayBackManager != null)
			{
				try { 
					switch (msg.what) {
					// 开始连接
					case 101:
					{
						// arg1 holds the window index. The window is cleared and shown with a
						// progress spinner until the play result arrives.
						int num = msg.arg1;
						mWindowComponent.cleanToolbarText(num);
						mWindowComponent.notifyPlayVideo(num);
						mPlayBackManager
								.setIconMode(CENTER_ICON_MODE.PROGRESSBAR,
										num);
						break;
					}
					// 开始回放
					case 102:
					{
						// This message carries its data in a Bundle ("num", "textName"), unlike
						// the others, which use arg1 and obj.
						int num = msg.getData().getInt("num");
						String textName = msg.getData().getString("textName");
						mWindowComponent.setToolbarText(num, textName);
						mPlayBackManager.setIconMode(CENTER_ICON_MODE.NONE, num);
		
						mPlayerComponent.enableEZoom(num);
						
						// Refreshes the time bar (only if this is the selected window), then syncs
						// the audio and play/pause button state for the window.
						upDateTimeBar(num);
                        mPlayBackManager.audioControl(num);
                        mPlayBackManager.playOrPausControl(mLandMenuPlay, num);
						break;
					}
					// 连接失败
					case 103:
					{
						int num = msg.arg1;
						// The window's player is stopped and its label set to the error text in
						// obj. The refresh icon lets a tap reach onControlClick with
						// Control_Reflash, which retries playAsync.
						mPlayerComponent.stopAsync(num);
						String textName = (String) msg.obj;
						mWindowComponent.setToolbarText(num, textName);
						mPlayBackManager.setIconMode(
								CENTER_ICON_MODE.REFRASH, num);
						mWindowComponent.notifyStopVideo(num);
						mPlayBackManager.playOrPausControl(mLandMenuPlay, num); 
						break;
					}
					// 播放结束
					case 104:
					{
						int num = msg.arg1;
						// End of file: the player is stopped, but the window keeps its video state
						// with a replay icon. onPlayFinished has already moved the cell's position
						// back to the first file's start.
						mPlayerComponent.stopAsync(num);
						mPlayBackManager.setIconMode(
								CENTER_ICON_MODE.REPLAY, num);
						mWindowComponent.notifyPlayVideo(num);
						if(num == mWindowComponent.getSelectedWindowIndex())
						{
							upDateTimeBar(num);
						}
						mPlayBackManager.playOrPausControl(mLandMenuPlay, num);
						// Hides toolbar image 2 of the finished window.
						mPlayerComponent.setToolbarImageVisible(num, 2, false);
						break;
					}
					// 停止回放
					case 105:
					{
						int num = msg.arg1;
	                    String textName = (String) msg.obj;
	                    mPlayerComponent.disableEZoom(num);
	                    mWindowComponent.setToolbarText(num, textName);
	                    mWindowComponent.notifyStopVideo(num);
	                    // Push mode shows no icon on a stopped window, because that mode offers no
	                    // way to pick another channel.
	                    if(mIsPushEvent){
	                    	mPlayBackManager.setIconMode(CENTER_ICON_MODE.NONE, num);
	                    }else{
	                    	mPlayBackManager.setIconMode(CENTER_ICON_MODE.NORMAL, num);
	                    }
	                    
	                    upDateTimeBar(num);
						break;
					}
					// 录像中
					case 106:
					{
						int num = msg.arg1; 
						// While the selected window is recording, the time bar is locked so that
						// seeking cannot disturb the recording. Message 107 unlocks it.
						if(num == mWindowComponent.getSelectedWindowIndex()){
							mSeekBar.setCanTouch(false);
						}
						break;
					}
					// 录像停止
					case 107:
					{
						int num = msg.arg1; 
						String strErrorMsg ;
						// arg2 is the error from onRecordStop: 0 means a normal finish, and any
						// other value is reported as a full SD card.
						if(msg.arg2 == 0)
						{
							strErrorMsg = getString(R.string.pb_record_finish);
						}
						else
						{
							strErrorMsg = getString(R.string.common_msg_sdcard_full);
						}
						showToast(strErrorMsg);
						// Stops the record button's flashing on that window.
						mPlayerComponent.stopToolbarBtnFlash(num, 0, FlashMode.Normal);
						if(num == mWindowComponent.getSelectedWindowIndex()){
							mSeekBar.setCanTouch(true);
						}
						break;
					}
					// 异步显示toast
					case 200:
					{
						String str = msg.getData().getString("msg");
						showToast(str);
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					// Any failure inside one message is logged and swallowed, so a single bad
					// update does not stop the handler.
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		}
	};;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, since mIsPushEvent decides how the views are built.
		initDate();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playback_fragment_layout, container, false);
		initViewElement(view);
		// The manager is created only after the views, because it needs mPlayerComponent, which
		// initPlayView creates.
		mPlayBackManager = new PlayBackManager(getActivity());
		mPlayBackManager.setPlayerComponent(mPlayerComponent);
		// From here on, PlayBackManager reports progress through the same numbered messages that
		// this class handles.
		mPlayBackManager.setHandler(mHandler);
		
		mGuindManager = GuindManager.instance(getActivity());
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Resumes every player on the visible page that onStop paused, and restores the pause icon
		// for the selected one.
		if (mPlayBackManager != null && mWindowComponent != null && mPlayerComponent != null) {
			// Visible cells run from page * cellsPerPage. For example, page 1 with 4 cells covers
			// positions 4 to 7, each mapped to a window index by getWinIndex.
			int start = mWindowComponent.getCurrentPage() * mWindowComponent.getPageCellNumber();
	        for (int i = start; i < (start + mWindowComponent.getPageCellNumber()); i++) {
	            int index = mWindowComponent.getWinIndex(i);
	            Player player = (Player) mPlayerComponent.getPlayer(index);
	            if (player != null) {
	                if (Player.PlayerStatus.PAUSE == mPlayerComponent.getPlayerStatus(index)) {
	                    mPlayerComponent.resumeAsync(index);
	                    if (i == mWindowComponent.getSelectedWindowIndex()) {
	                        if (mLandMenuPlay != null) {
	                        	mLandMenuPlay.setImageResource(R.drawable.playback_menu_pause);
	                        }
	                    }
	                }
	            }
	        }
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// If the view was never built, there is nothing to pause.
		if (getActivity() == null || mPlayBackManager == null) {
            return;
        }
		mPlayBackManager.stopSnapShoting();
		int start = mWindowComponent.getCurrentPage() * mWindowComponent.getPageCellNumber();
        for (int i = start; i < (start + mWindowComponent.getPageCellNumber()); i++) {
            int index = mWindowComponent.getWinIndex(i);
            // Windows still searching for records are closed outright instead of paused, and get
            // the stopped icon back.
            if (mPlayBackManager.isQueryRecord(i)) {
                mPlayBackManager.closeIndex(i);
                mWindowComponent.notifyStopVideo(i);
                if (mIsPushEvent) {
                    mPlayBackManager.setIconMode(AppDefine.CENTER_ICON_MODE.NONE, i);
                } else {
                    mPlayBackManager.setIconMode(AppDefine.CENTER_ICON_MODE.NORMAL, i);
                }
            } else {
                Player player = (Player) mPlayerComponent.getPlayer(index);
                if (player != null) {
                    // An active recording is stopped before its player is paused, so that no
                    // recording is left running while the screen is stopped.
                    if (mPlayerComponent.isRecording(i)) {
                        mPlayBackManager.stopRecord(i);
                    }
                    if (Player.PlayerStatus.PLAYING == mPlayerComponent.getPlayerStatus(index)) {
                        mPlayerComponent.pauseAsync(index);
                    }
                }
            }
        }
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	};
	
	@Override
	public void onDestroy() {
		// Undoes the keep-screen-on flag that initDate set.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// closeAll(true) also clears the cell windows before the manager closes everything.
		closeAll(true);
		// Unregisters the listener that initDate added, so onDisConnect is not called on a
		// destroyed fragment.
		LoginHandleManager.instance().removeDisconnectEvent(this);
		instance = null;
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches openDeviceList. The guard flag is reset whatever the result, so
		// the list can be opened again after a cancel.
		if(requestCode == 100){
			mIsShowDeviceList = false;
			if (resultCode == 100) 
			{
				// When the playback guide is enabled, code 40 is sent to the host activity before
				// playback starts.
				if(mGuindManager != null && mGuindManager.getPlaybackGuideEnable()){
					sendToActivity(40, null, 0);
				}
				// The picked channel and its time range are played in the currently selected
				// window.
				int mChannelID = data.getIntExtra("channelId", -1);
				String startTime = data.getStringExtra("startTime");
				String endTime = data.getStringExtra("endTime");
				playChannel(mChannelID, startTime, endTime);
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mIsPortrait = false;
		}
		else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mIsPortrait = true;
		}
		// setConfiguration's branch follows mIsPortrait as recomputed by getSurfaceSize from the
		// display size, so the value set here is overwritten by that check.
		setConfiguration(mIsPortrait);
		super.onConfigurationChanged(newConfig);
	}
	
	private void initDate(){
        instance = this;
        // Keeps the screen on for the fragment's lifetime. onDestroy clears it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The snapshot mode comes from the private "dss_config" preferences, key "captureMode",
		// with 0 when it is absent.
		SharedPreferences sp  = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    	mCaptureMode = sp.getInt("captureMode", 0);
    	
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			mIsPushEvent = bundle.getBoolean("isPushEvent", false);
			if(mIsPushEvent)
			{
				// Push playback is posted, not run directly, so that it runs after onCreateView
				// has built mPlayBackManager and the windows. If it ran here, playChannel would
				// see a null manager and do nothing.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						openPushPlayBack(bundle);
					}
				});
			}
		}
		// Registers for device disconnects, which arrive in onDisConnect.
		LoginHandleManager.instance().addDisconnectEvent(this);
	}
	
	/**
	 * Reads the channel and time range passed in the arguments and plays them like a device list
	 * pick.
	 */
	private void openPushPlayBack (final Bundle bundle){
		int channelId = bundle.getInt("channelId");
		String startTime = bundle.getString("startTime");
		String endTime = bundle.getString("endTime");
		playChannel(channelId, startTime, endTime);
	}
	
	/**
	 * Returns the play window's width and height in pixels, or MATCH_PARENT for both in landscape.
	 * It also sets mIsPortrait as a side effect.
	 */
	private int[] getSurfaceSize() {
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // A square display counts as portrait.
        mIsPortrait = (screenWidth <= screenHeight);

        int[] params = new int[2];
        if (mIsPushEvent) {
            if (mIsPortrait) {
                params[0] = screenWidth - this.getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
                // Push mode narrows the window by the push margin and keeps the 13:10 ratio. For
                // example, a 1300px screen with a 100px margin gives 1200 x 923.
                params[1] = (10 * params[0]) / 13;
            } else {
                params[0] = LayoutParams.MATCH_PARENT;
                params[1] = LayoutParams.MATCH_PARENT;
            }
        } else {
            if (mIsPortrait) {
                params[0] = screenWidth;
                // Portrait uses the full width at a 13:10 ratio. For example, an 800px-wide screen
                // gives 800 x 615.
                params[1] = (10 * screenWidth) / 13;
            } else {
                params[0] = LayoutParams.MATCH_PARENT;
                params[1] = LayoutParams.MATCH_PARENT;
            }
        }

        return params;
    }
	
	/**
	 * Rebuilds the layout for the current orientation: time bar height, play window size, page
	 * tips position and time bar colours. Any open split pop-up is closed first, since its anchor
	 * position is about to change.
	 */
	private void setConfiguration( boolean isPortrait)
	{
		dismissPopWindow(mPopSplitView);
		int[] playWinParams = getSurfaceSize();
		if( mIsPortrait)
		{
			// Free vertical space above and below the play window. It decides whether the page
			// tips fit under the window.
			int empty = getPortraitEmptyHeight(playWinParams[1]);
			RelativeLayout.LayoutParams timeBarParentParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelOffset(
							R.dimen.portrait_cloud_pannel_height));
			timeBarParentParams.addRule(RelativeLayout.ABOVE,
					R.id.playback_bottom_menu_layut);
			mTimeBarParent.setLayoutParams(timeBarParentParams);	
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					playWinParams[0], playWinParams[1]);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mPlayWindow.setLayoutParams(params);
			mPlayWindow.requestLayout();
			
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			// If the tips plus a 12dp gap fit in the free space, they sit 12dp below the window.
			// Otherwise they are pinned to the parent's bottom, lifted 27dp plus the free space.
			if( empty > mPageTips.getViewHeight() + UIUtility.dip2px(getActivity(), 12))
			{
				pageTipsParams.addRule(RelativeLayout.BELOW, R.id.playback_window);
				pageTipsParams.setMargins(0, UIUtility.dip2px(getActivity(), 12), 0, 0);
			}
			else
			{
				pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				pageTipsParams.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27)+empty);
			}
			mPageTips.setLayoutParams(pageTipsParams);
			
			// Portrait passes 0 and light colours. The landscape branch passes 1 and dark
			// background colours with white text.
			mSeekBar.setOrientation(0);
			mSeekBar.setFillBgColor(getResources().getColor(R.color.colour_timebg_darkgray100_n));
			mSeekBar.setFillColoe(getResources().getColor(R.color.colour_video_lightgreen100_n));
			mSeekBar.setThumbColor(getResources().getColor(R.color.colour_timescale_lightblack100_n));
			mSeekBar.setScaleTextColrt(getResources().getColor(R.color.colour_timescale_lightblack100_n));
			mSeekBar.setDateTextColor(getResources().getColor(R.color.colour_timescale_lightblack100_n));
		}
		else
		{	
			RelativeLayout.LayoutParams timeBarParentParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelOffset(
							R.dimen.landscape_timebar_pannel_height));
			timeBarParentParams.addRule(RelativeLayout.ABOVE,
					R.id.playback_bottom_menu_layut);
			mTimeBarParent.setLayoutParams(timeBarParentParams);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPlayWindow.setLayoutParams(params);
			mPlayWindow.requestLayout();
			
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			pageTipsParams.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27));
			mPageTips.setLayoutParams(pageTipsParams);
			
			mSeekBar.setOrientation(1);
			mSeekBar.setFillBgColor(getResources().getColor(R.color.colour_timebg_lightblack100_n));
			mSeekBar.setFillColoe(getResources().getColor(R.color.colour_video_green100_n));
			mSeekBar.setThumbColor(getResources().getColor(R.color.colour_timescale_white100_n));
			mSeekBar.setScaleTextColrt(getResources().getColor(R.color.colour_timescale_white100_n));
			mSeekBar.setDateTextColor(getResources().getColor(R.color.colour_timescale_white100_n));
		}
	}
	
	/**
	 * Subtracts the status bar, title, play window, time bar panel and bottom menu from the screen
	 * height and halves the rest, with a floor of 0. For example, (1280 - 50 - 100 - 615 - 200 -
	 * 120) / 2 = 97.
	 */
	private int getPortraitEmptyHeight(int playWinHeight) {
		Display display = this.getActivity().getWindowManager()
				.getDefaultDisplay();
		int screenHeight = display.getHeight();
		int empty = (screenHeight
				- UIUtility.getStatusBarHeight(getActivity())
				- getResources().getDimensionPixelOffset(
						R.dimen.common_title_height)
				- playWinHeight
				- getResources().getDimensionPixelOffset(
						R.dimen.portrait_cloud_pannel_height) - getResources()
				.getDimensionPixelOffset(R.dimen.common_bottom_menu_height)) / 2;
		if (empty < 0) {
			empty = 0;
		}
		return empty;
	}
	
	/**
	 * Views are built in order: the play window first, since the menu, time bar and manager all
	 * use mPlayerComponent. Layout is applied last, once every view it positions exists.
	 */
	private void initViewElement(View view){
		
		// The title bar belongs to the host activity and is changed only in normal mode.
		if(!mIsPushEvent){
			initTitle();
		}
		initPlayView(view);
		initHorMenu(view);
		initTimeBar(view);
		initPageTips(view);
		initDeleteView();
		setConfiguration(mIsPortrait);
	}
	
	/**
	 * Hides both right-hand title buttons in the activity's title bar and sets the playback title.
	 */
	private void initTitle(){
		View playTitleLayout = getActivity().findViewById(R.id.title_layout);
		ImageView title_right = (ImageView) playTitleLayout.findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);
		ImageView title_right_ex = (ImageView) playTitleLayout.findViewById(R.id.title_right_ex);
		title_right_ex.setVisibility(View.GONE);
		TextView title_center = (TextView) playTitleLayout.findViewById(R.id.title_center);
		title_center.setText(R.string.fun_playback);

		
	}
	@SuppressWarnings("deprecation")
	private void initPlayView(View view){
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playback_window);
		mPlayWindow.setWindowPolicy(new WindowPolicy() {
            @Override
            public boolean isShowSwapWindowColor() {
                return true;
            }
        });
		// The PlayWindow serves both as the window component and as the view. The player component
		// wraps it and starts with cell 0 selected.
		mWindowComponent = mPlayWindow;
		mPlayerComponent = new PlayerComponent(mWindowComponent);
        // Push mode builds a single window. Otherwise it builds MAX_WIN_COUNT windows with 4 as
        // the second argument, matching the four-split icon the split button shows by default.
        if (mIsPushEvent) {
            mPlayerComponent.init(1, 1, 0);
        } else {
		    mPlayerComponent.init(MAX_WIN_COUNT, 4, 0);
        }
		mPlayerComponent.setCellSelected(0);
		mPlayerComponent.setEventListener(this);
	
		// 各码流类型的传输策略
		Strategy strategy = new Strategy();
		strategy.add(1000, 0, 6);
		strategy.add(1000, 1, 6);
		strategy.add(1001, 0, 3);
		strategy.add(1002, 0, 6);
		strategy.add(1002, 1, 6);
		strategy.add(1003, 0, 3);
		strategy.add(1004, 0, 6);
		strategy.add(1004, 1, 6);
		strategy.add(1005, 0, 3);
		
		// The table above is handed to the player component as given.
		mPlayerComponent.setStrategy(strategy);	
	}

	/**
	 * Finds the bottom bar buttons and routes all of them to onClick. The split pop-up is built
	 * here because its buttons also use this listener.
	 */
	private void initHorMenu(View view){
		mBottomMenuView = (View) view.findViewById(R.id.playback_bottom_menu_layut);
		mMenuView = (HorizontalScrollView) mBottomMenuView.findViewById(R.id.hscroll_layout);
		
		mLandMenuSplit = (ImageView) view.findViewById(R.id.playback_split_btn);
		mLandMenuSnap = (ImageView) view.findViewById(R.id.playback_snapshot_btn);
		mLandMenuRecord = (ImageView) view.findViewById(R.id.playback_record_btn);
		mLandMenuSlow = (ImageView) view.findViewById(R.id.playback_slower_btn);
		mLandMenuPlay = (ImageView) view.findViewById(R.id.playback_stop_btn);
		mLandMenuFast = (ImageView) view.findViewById(R.id.playback_faster_btn);
		mLandMenuSound = (ImageView) view.findViewById(R.id.playback_audio_btn);
		mLandMenuCloseAll = (ImageView) view.findViewById(R.id.playback_closeall_btn);
		
		initSplitView(view);
		
		mLandMenuSplit.setOnClickListener(this);
		mLandMenuSnap.setOnClickListener(this);
		mLandMenuRecord.setOnClickListener(this);
		mLandMenuSlow.setOnClickListener(this);
		mLandMenuPlay.setOnClickListener(this);
		mLandMenuFast.setOnClickListener(this);
		mLandMenuSound.setOnClickListener(this);
		mLandMenuCloseAll.setOnClickListener(this);
		
		// Push mode hides the containers of the split and close-all buttons, since it has only one
		// window.
		if(mIsPushEvent){
			((View)mLandMenuSplit.getParent()).setVisibility(View.GONE);
			((View)mLandMenuCloseAll.getParent()).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Links the time bar to window 0 to start, at today's midnight, and handles seeks and zooms
	 * from it.
	 */
	private void initTimeBar(View view){
		mTimeBarParent = view.findViewById(R.id.playback_timebar_layut);
		mSeekBar = (DateSeekBar) view.findViewById(R.id.timeBar);
		mSeekBar.setWinIndex(0);
		// Uses the deprecated Date setters to drop the time of day, giving local midnight of
		// today.
		Date date = new Date(System.currentTimeMillis());
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		mSeekBar.setStartDate(date);
		mSeekBar.setOnSeekBarChangeListener(new OnDateSeekBarChangeListener() {
			
			@Override
			public void onStopZoom(DateSeekBar arg0, float curScale) {
				// Stores the new zoom scale in the selected window's cell, so that upDateTimeBar
				// restores it when the user returns to that window.
				DirectPlayBackPlayer player = (DirectPlayBackPlayer) mPlayerComponent.getPlayer(mWindowComponent.getSelectedWindowIndex());
				if(player!= null){
					PlaybackWinCell cell = (PlaybackWinCell) player.getFlag("winCell");
					if(cell != null){
						cell.setmCurScale(curScale);
					}
				}
			}
			
			@Override
			public void onStopTrackingTouch(DateSeekBar seekbar, long nPro, int index) {
				// index is the window the time bar was linked to. getSeekTime returns -1 for a
				// position it rejects, and the bar then snaps back to the cell's current position.
				DirectPlayBackPlayer player = (DirectPlayBackPlayer) mPlayerComponent.getPlayer(index);
				if(player!=null){
					PlaybackWinCell cell = (PlaybackWinCell) player.getFlag("winCell");
					long mTime = mPlayBackManager.getSeekTime(nPro, cell);
					if(mTime == -1){
						seekbar.setProgress(cell.getCurPos());
					}else{
						Player.PlayerStatus states = player.getPlayerStatus();
						// A stopped player is toggled to play before the seek. A paused one is
						// toggled after the seek, so either way playback resumes at the new time.
						if(states == Player.PlayerStatus.STOPED){
							mPlayBackManager.switchPlayOrPaus(mLandMenuPlay, mWindowComponent.getSelectedWindowIndex());
						}
						final Time time = new Time(mTime);
						mPlayerComponent.seekAsync(index, time);
						Log.d("feidan", "time="+time.toString());
						if(states == Player.PlayerStatus.PAUSE){							
							mPlayBackManager.switchPlayOrPaus(mLandMenuPlay, mWindowComponent.getSelectedWindowIndex());
						}						
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(DateSeekBar arg0, float arg1, float arg2) {				
			}
			
			@Override
			public void onProgressChanged(DateSeekBar arg0, float arg1, float arg2) {				
			}
		});
	}
	
	/**
	 * Starts the tips at page 1 of 1. setPageTips updates them after split or page changes.
	 */
	private void initPageTips(View view){
		mPageTips = (PageTips) view.findViewById(R.id.playback_pageTips);
		mPageTips.setCurrentTip(1, 1);
	}
	
	/**
	 * isSplitCall is true from setSplitMode and false from page changes. The manager uses it to
	 * rebuild the window toolbars.
	 */
	public void initToolBar(boolean isSplitCall){
		if(mPlayBackManager != null){
			mPlayBackManager.initToolBar(isSplitCall);
		}
	}
	
	/**
	 * Builds the strip shown at the top of the play window while a window is dragged.
	 * onMovingWindow marks it selected when the drag is over it, and the mark is cleared on
	 * dismiss so the next drag starts unselected.
	 */
	private void initDeleteView() {
		View popView2 = View.inflate(this.getActivity(), R.layout.delete_window_popupwindow_layout, null);
		mPopDeleteView = new PopupWindow(popView2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopDeleteView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopDeleteView.getContentView().setSelected(false);
			}
		});
	}

	/**
	 * Builds the split chooser pop-up. Only the 4- and 6-window buttons stay visible; the 9 and 16
	 * buttons are hidden.
	 */
	private void initSplitView(View view){
		View popView2 = View.inflate(getActivity(), R.layout.livepreview_choose_split_layout, null);
		mPopSplitView = new PopupWindow(popView2, getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width) ,
									getResources().getDimensionPixelOffset(R.dimen.popup_up_playback_split_height));
		// The empty background drawable together with outside touch lets a tap outside close the
		// pop-up, and on dismiss the dimmed background that showAsPullUp raised is hidden again.
		mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
		mPopSplitView.setOutsideTouchable(true);
		mPopSplitView.setFocusable(true);
		mPopSplitView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				MainActivity.instance.hindPopBg(); 
			}
		});
		
		mLandMenuSplit4 = (ImageView) popView2.findViewById(R.id.livepreview_foursplit_btn);
		mLandMenuSplit4.setOnClickListener(this);

		mLandMenuSplit6 = (ImageView) popView2.findViewById(R.id.livepreview_sixsplit_btn);
		mLandMenuSplit6.setOnClickListener(this);
		
		mLandMenuSplit9 = (ImageView) popView2.findViewById(R.id.livepreview_ninesplit_btn);
		mLandMenuSplit9.setOnClickListener(this);
		mLandMenuSplit9.setVisibility(View.GONE);
		
		mLandMenuSplit16 = (ImageView) popView2.findViewById(R.id.livepreview_sixteensplit_btn);
		mLandMenuSplit16.setOnClickListener(this);
		mLandMenuSplit16.setVisibility(View.GONE);
	}
	
	private void dismissPopWindow(PopupWindow pop){
		if(pop !=null && pop.isShowing()){
			pop.dismiss();
		}
	}
	
	/**
	 * Shows the split chooser above the bottom bar. The x offset of minus half the pop-up width
	 * centres it on the button.
	 */
	private void onSplitClick(View v){ 
		showAsPullUp(mPopSplitView, v, mBottomMenuView , -mPopSplitView.getWidth()/2,-4);
	}
	
	/**
	 * Places the pop-up horizontally from viewX's centre and vertically just above viewY, then
	 * moves its arrow to point at viewX. Finally it asks the host activity to dim its background.
	 */
	public void showAsPullUp(PopupWindow window,View viewX, View viewY,int xoff,int yoff){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
	    View arrow = window.getContentView().findViewById(R.id.poptriangle);	
	    int[] poptriangleSize = getIconSize(R.drawable.common_body_poptriangle_bg);
        int[] anchorCenter = new int[2];
        int[] locationX = new int[2];
        viewX.getLocationOnScreen(locationX);
        int[] locationY = new int[2];
        viewY.getLocationOnScreen(locationY);
        
        // A button scrolled off the left edge first has the menu scrolled to bring it into view,
        // and its x is treated as 0.
        if(locationX[0]<0){
            int scrollX = mMenuView.getScrollX();
            mMenuView.smoothScrollTo(locationX[0] + scrollX, 0);
            locationX[0] = 0;
        }
        
        anchorCenter[0] = locationX[0] + viewX.getWidth() / 2;
        anchorCenter[1] = locationY[1];
        // anchorCenter[1] is the top of viewY, so subtracting the pop-up height puts its bottom
        // edge there, and yoff nudges it further.
        window.showAtLocation(viewX,  Gravity.NO_GRAVITY, anchorCenter[0] + xoff ,anchorCenter[1] - window.getHeight() + yoff); 
        
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) arrow.getLayoutParams();        
        // The arrow is centred on the anchor. When the pop-up would be clipped at either edge, the
        // margin is shifted instead. For example, with a 400px pop-up and the anchor at x=100, the
        // margin is 100 minus half the arrow width.
        if(anchorCenter[0] < window.getWidth()/2)
        {
            param.leftMargin = anchorCenter[0] - poptriangleSize[0]/2;
        }
        else if((screenWidth -  anchorCenter[0]) < window.getWidth()/2)
        {
            param.leftMargin = window.getWidth() - (screenWidth - anchorCenter[0]) - poptriangleSize[0]/2;
        }
        else 
        {
            param.leftMargin = window.getWidth() / 2 - poptriangleSize[0]/2;
        }
        arrow.setLayoutParams(param);
        MainActivity.getInstance().showPopBg(); 
	}
	
	/**
	 * Only acts when the split count changes. It then updates the icon, splits the player
	 * component, refreshes the page tips and rebuilds the toolbars.
	 */
	private void setSplitMode(int splitNum){
		dismissPopWindow(mPopSplitView);
		int preSplite = mPlayerComponent.getPageCellNumber();
		if (preSplite != splitNum) 
		{
			setSpliteImg(splitNum);
			mPlayerComponent.setSplitMode(splitNum);
			setPageTips();
			initToolBar(true);
		}
	}
	/**
	 * 设置分割图片
	 * 
	 * @param splitNum
	 */
	private void setSpliteImg(int splitNum) {
		// Any split count other than 1, 4, 6, 9 or 16 keeps the four-window icon. A count of 1
		// leaves the icon unchanged.
		int resid = R.drawable.livepreview_menu_window4;
		if(splitNum == 1){
			return;
		}
		switch (splitNum) {
		case 1:
			resid = R.drawable.livepreview_menu_window4; 
			break;
		case 4:
			resid = R.drawable.livepreview_menu_window4;
			break;
		case 6:
			resid = R.drawable.livepreview_menu_window6;
			break;
		case 9:
			resid = R.drawable.livepreview_menu_window9;
			break;
		case 16:
			resid = R.drawable.livepreview_menu_window16;
			break;
		}
		mLandMenuSplit.setImageResource(resid);
	}
	
	private void onSnapClick(){
		if(mPlayBackManager != null)
		{
			// Takes a snapshot of the selected window using the mode read from preferences.
			mPlayBackManager.capture( mCaptureMode, mPlayerComponent.getSelectedWindowIndex());
		}
	}
	
	/**
	 * Toggles recording on the selected window, but only while it is playing. The SD card must be
	 * usable and not full.
	 */
	private void onRecordClick() {
		final int index = mWindowComponent.getSelectedWindowIndex();
		if (mPlayBackManager != null && !getActivity().isFinishing() && mPlayBackManager.IsPlaying(index)){
			if (!SDCardUtil.isSDCardUseable()) {
				showToast(R.string.common_msg_no_sdcard);
			} else if (!SDCardUtil.checkSDCard()) {
				showToast(R.string.common_msg_sdcard_full);
			} else if (!mPlayerComponent.isRecording(index)) {
				// Recordings are written under <sd card>/snapshot/video/.
				String strTempPath = new StringBuilder(String.valueOf(UIUtility
						.getSDCardPath())).append("/").append("snapshot/")
						.append("video/").toString();
				mPlayBackManager.startRecord(mWindowComponent.getSelectedWindowIndex(), strTempPath);
				// The start time is kept as a player flag so that a stop tap within one second of
				// starting is ignored.
				long nStartTime = System.currentTimeMillis();
				mPlayerComponent.addFlag(index, "startTime", nStartTime);
			} else {
				if (mPlayerComponent.getFlag(index, "startTime") != null) {
					long nStartTime = (Long) mPlayerComponent.getFlag(index,
							"startTime");
					long nNowTime = System.currentTimeMillis();
					// For example, a start at 10 000 ms and a tap at 10 600 ms gives 600 ms, which
					// is below 1000, so recording continues.
					if ((nNowTime - nStartTime) < 1000) {
						return;
					}
				}
				mPlayBackManager.stopRecord(mWindowComponent.getSelectedWindowIndex());
			}
		}
	}
	
	private void onPlayOrPausClick(View view){
		if(mPlayBackManager != null){
			final int index = mPlayerComponent.getSelectedWindowIndex();
			mPlayBackManager.switchPlayOrPaus(view, index);
		}
	}
	
	/**
	 * Changes speed on the selected window. A paused window is then toggled back to play, so the
	 * new speed takes effect at once.
	 */
	private void onSpeedClick(boolean up){
		if(mPlayBackManager != null){
			int index = mPlayerComponent.getSelectedWindowIndex();
			mPlayBackManager.setSpeed(index, up);
			Player.PlayerStatus states = mPlayerComponent
					.getPlayerStatus(index);
			if (states == Player.PlayerStatus.PAUSE) {
				mPlayBackManager.switchPlayOrPaus(mLandMenuPlay,
						index);
			}
		}
	}
	
	private void onAudioClick(View view){
		if(mPlayBackManager != null){
			final int index = mPlayerComponent.getSelectedWindowIndex();
			mPlayBackManager.switchAudio(view, index);
		}
	}
	
	/**
	 * Closes every window without clearing the cells, then empties the time bar and shows the play
	 * icon.
	 */
	private void onCloseAllClick(){
		closeAll(false);
		clearTimeBar();
	}
	
	/**
	 * doBackground is true only from onDestroy, where the cell windows are also cleared before the
	 * manager closes the players.
	 */
	public void closeAll( boolean doBackground)
	{
		if(mPlayBackManager != null)
		{
		    if( doBackground)
		    {
		    	mWindowComponent.clearCellWindow();
		    }
			mPlayBackManager.closeAll(doBackground);
		}
	}
	
	/**
	 * Opens the channel picker with the channels already open and type "playback_single". Its
	 * answer comes back in onActivityResult under request code 100.
	 */
	private void openDeviceList()
	{
	    ArrayList<Integer> openChannelList = mPlayBackManager.getOpenChannels();
        Intent i = new Intent();
        i.putIntegerArrayListExtra("openChannels", openChannelList);
        i.putExtra("type", "playback_single");
        i.setClass(getActivity(), DeviceListActivity.class);
        startActivityForResult(i, 100);
	}
	
	// 在当前选中窗口开始播放通道录像
	private void playChannel(int channel,String startTime,String endTime) {
		if (mPlayBackManager != null) {
			// The 101 message shows the spinner before the manager starts opening the channel.
			// Both use the selected window's index.
			Message m = mHandler.obtainMessage();
			m.what = 101;
			m.arg1 = mWindowComponent.getSelectedWindowIndex();
			mHandler.sendMessage(m);
			mPlayBackManager.addChannel(mWindowComponent.getSelectedWindowIndex(), channel,startTime,endTime);
		}
	}
	
	/**
	 * Clears the bar on the UI thread and resets the play button to its play icon.
	 */
	private void clearTimeBar(){
		if(mSeekBar != null){
			mHandler.post(new Runnable() {	
				@Override
				public void run() {
					mSeekBar.clear();
					mLandMenuPlay
					.setImageResource(R.drawable.playback_menu_play);
				}
			});
		}
	}
	    
	/**
	 * Reloads the time bar from the cell of window index, but only if that window is selected. A
	 * window without a cell gets an empty bar.
	 */
	private void upDateTimeBar( final int index)
	{
		if( index == mWindowComponent.getSelectedWindowIndex() && mSeekBar != null ){
			if( mPlayerComponent.getFlag(index, "winCell") != null ){
				final PlaybackWinCell cell = (PlaybackWinCell) mPlayerComponent.getFlag(index, "winCell");
				if(cell == null){
					mSeekBar.setWinIndex(index);
					clearTimeBar();
				}else{
					// Posted to the UI thread, because callers such as onPlayerTime run off it. It
					// restores the date, the record clips built from the cell's files, the zoom
					// scale and the position.
					mHandler.post(new Runnable() {	
						@Override
						public void run() {
							mSeekBar.setWinIndex(index);
							mSeekBar.setStartDate(cell.getStartDate());
							ArrayList<ClipRect> clips = mPlayBackManager.getTimeSlices(cell.getRecordfiles(), cell.getStartDate());
							mSeekBar.setClipRects(clips);
							mSeekBar.setScale(cell.getmCurScale());
							mSeekBar.setProgress(cell.getCurPos());
						}
					});
				}
			}else{
				clearTimeBar();
			}
		}
	}
	
	/**
	 * Shows the 1-based page and a count of getPageCount() + 1. The tips are hidden when that
	 * count is 1, that is, when getPageCount() returns 0.
	 */
	private void setPageTips(){
		if(mPageTips != null){
			int curPage = mPlayerComponent.getCurrentPage() + 1;
			int pageNum = mPlayerComponent.getPageCount() + 1;
			mPageTips.setCurrentTip(pageNum, curPage);
			if(pageNum == 1)
			{
				mPageTips.setVisibility(View.GONE); 
			}
			else
			{
				mPageTips.setVisibility(View.VISIBLE); 
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// A tap repeated too quickly on the same control is ignored.
		if (UIUtility.isFastDoubleClick(id)) {
		    return;
		}
		switch (id) {
		case R.id.livepreview_sixteensplit_btn:
			setSplitMode(16);
			break;
		case R.id.livepreview_ninesplit_btn:
			setSplitMode(9);
			break;
		case R.id.livepreview_sixsplit_btn:
			setSplitMode(6);
			break;
		case R.id.livepreview_foursplit_btn:
			setSplitMode(4);
			break;
		case R.id.playback_split_btn:
			onSplitClick(view);
			break;
		case R.id.playback_snapshot_btn:
			onSnapClick();
			break;
		case R.id.playback_record_btn:
			onRecordClick();
			break;
		case R.id.playback_slower_btn:
			onSpeedClick(false);
			break;
		case R.id.playback_stop_btn:
			onPlayOrPausClick(view);
			break;
		case R.id.playback_faster_btn:
			onSpeedClick(true);
			break;
		case R.id.playback_audio_btn:
			onAudioClick(view);
			break;
		case R.id.playback_closeall_btn:
			onCloseAllClick();
			break;
		default:
			break;
		}
	
	}
	/**
	 * Turns a player result into a UI message. A missing channel sends 103 with a "channel does
	 * not exist" text. A missing device sends nothing.
	 */
	@Override
	public void onPlayerResult(int winIndex, int resultCode, ResultSource resultSource) {
		DirectPlaybackCamera camera = (DirectPlaybackCamera) mPlayerComponent.getCamera(winIndex);
		if(camera != null){
			Channel chn = ChannelManager.instance().getChannelByID(camera.getChannelID());
			if(chn == null){
				Message m = mHandler.obtainMessage();
				m.what = 103;
				m.arg1 = winIndex;
				m.obj = getString(R.string.push_chn_not_exist); 
				mHandler.sendMessage(m);
			}else{
				Device dev = DeviceManager.instance().getDeviceByID(chn.getdId());
				if(dev!=null)
				{
					String devName = dev.getDeviceName();
					String chnName = chn.getName();
					String textName = new StringBuilder().append(devName).append("-").append(chnName).toString();
					// Result 1 from a play call means playback started (102). Result 1 from any
					// other source is ignored. Any other code is reported as an error with the
					// device-channel name (103).
					if (resultCode == 1) {
						if (resultSource == ResultSource.CALL_PLAY) {
							Message m = mHandler.obtainMessage();
							Bundle b = new Bundle();
							m.what = 102;
							b.putInt("num", winIndex);
							b.putString("textName", new StringBuilder().append(textName).toString());
							m.setData(b);
							mHandler.sendMessage(m);
						}
					} else {
						Message m = mHandler.obtainMessage();
						m.what = 103;
						m.arg1 = winIndex;
						m.obj = new StringBuilder().append(ErrorHelper.getError(resultCode, getActivity())).append(" - ").append(textName).toString();
						mHandler.sendMessage(m);
					}
				}
			}
		}
	}
	@Override
	public void onReceiveData(int arg0, int arg1) {
		
	}
	/**
	 * error goes to arg2 so that message 107 can pick the toast text.
	 */
	@Override
	public void onRecordStop(int winIndex, int error) {
		Message m = mHandler.obtainMessage();
		m.what = 107;
		m.arg1 = winIndex;
		m.arg2 = error;
		mHandler.sendMessage(m);
	}
	@Override
	public void onResolutionChanged(int arg0, int arg1, int arg2) {
	}
	@Override
	public void onFrameRateChanged(int arg0, int arg1) {
	}
	@Override
	public void onFrameLost(int arg0) {
	}
	@Override
	public void onFileTime(int arg0, Time arg1, Time arg2) {
	}
	@Override
	public void onStreamPlayed(int arg0) {
	}
	/**
	 * The player is about to request the stream, so the window shows the connecting spinner.
	 */
	@Override
	public void onStreamStartRequest(int winIndex) {
		Message m = mHandler.obtainMessage();
		m.what = 101;
		m.arg1 = winIndex;
		mHandler.sendMessage(m);
	}
	@Override
	public void onNetworkDisConnected(int arg0) {
	}
	/**
	 * At end of file, the cell position moves back to the first record file's start, measured in
	 * seconds from the cell's start date. For example, a day starting at midnight with the first
	 * file at 01:00 gives 3600.
	 */
	@Override
	public void onPlayFinished(int winIndex) {
		PlaybackWinCell cell = (PlaybackWinCell) mPlayerComponent.getFlag(winIndex, "winCell");
		if(cell!=null){
			float curPos = mPlayBackManager.NetTime2Seconds(((NET_RECORDFILE_INFO) cell.getRecordfiles().get(0)).starttime)
						   - cell.getStartDate().getTime()/1000;
			cell.setCurPos(curPos);
			Message m = mHandler.obtainMessage();
			m.what = 104;
			m.arg1 = winIndex;
			mHandler.sendMessage(m);
		}
	}
	/**
	 * Called with each play time. The cell position is kept current for every window, but the bar
	 * moves only for the selected window and only while the user is not dragging it.
	 */
	@Override
	public void onPlayerTime(final int winIndex, Time time) {
		PlaybackWinCell cell = (PlaybackWinCell) mPlayerComponent.getFlag(winIndex, "winCell");
		if (cell != null) {
			final float curPos = time.toSeconds()
					- cell.getStartDate().getTime() / 1000;
			cell.setCurPos(curPos);
			if (!mSeekBar.isPressed()
					&& winIndex == mWindowComponent.getSelectedWindowIndex()) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mSeekBar.setProgress(curPos);
					}
				});
			}
		}
	}
	/**
	 * The open icon launches the device list (not in push mode), refresh retries playback, and
	 * replay toggles the selected window's play state.
	 */
	@Override
	public void onControlClick(int winIndex, ControlType controlType) {
		if(controlType == ControlType.Control_Open)
		{
			if(!mIsPushEvent && !mIsShowDeviceList)
			{
				mIsShowDeviceList = true;
				openDeviceList();
			}
		}
		else if(controlType == ControlType.Control_Reflash)
		{		
			mPlayerComponent.playAsync(winIndex);
		}
		else if(controlType == ControlType.Control_Replay)
		{	
			onPlayOrPausClick(mLandMenuPlay);
		}
	}
	@Override
	public void onEZoomBegin(int arg0) {
	}
	@Override
	public void onEZoomEnd(int arg0) {
	}
	/**
	 * A zoom above 1 marks the window as electronically zoomed in the manager. Zooming back to 1
	 * or less clears the mark.
	 */
	@Override
	public void onEZooming(int winIndex, float scale) {
		if(mPlayBackManager!=null){
			if(scale<=1){
				mPlayBackManager.setEPTZFocused(winIndex, false);
			}else{
				mPlayBackManager.setEPTZFocused(winIndex, true);
			}
		}
	}
	@Override
	public void onMaximineWindowSize(int arg0, int arg1, int arg2) {
	}
	/**
	 * The delete strip is shown, over the play window's top edge, only when the dragged window has
	 * a player or is still searching records.
	 */
	@Override
	public void onMoveWindowBegin(int winIndex) {
		if( mPlayBackManager != null && !getActivity().isFinishing()
				&& (mPlayerComponent.getPlayer(winIndex) != null 
				|| mPlayBackManager.isQueryRecord(winIndex))) {
		    mPopDeleteView.showAsDropDown(mPlayWindow, 0,-mPlayWindow.getHeight());
		}
	}
	/**
	 * Returns true only when the window was dropped on the selected delete strip. The window is
	 * then closed and message 105 resets its display. Every path closes the strip.
	 */
	@Override
	public boolean onMoveWindowEnd(int winIndex, float xPixelsToWin,
			float yPixelsToWin) {
		boolean flag = false;
		if( mPlayBackManager != null && !getActivity().isFinishing())
		{	
			if(mPlayerComponent.getPlayer(winIndex) != null
					|| mPlayBackManager.isQueryRecord(winIndex))
			{
				if( mPopDeleteView != null && mPopDeleteView.getContentView().isSelected() )
				{
					dismissPopWindow(mPopDeleteView);
					mPlayBackManager.closeIndex(winIndex);
					Message m = mHandler.obtainMessage();
					m.what = 105;
					m.arg1 = winIndex;
					mHandler.sendMessage(m);
					flag = true;
				}
				else
				{
					dismissPopWindow(mPopDeleteView);
				}
			}
			else
			{   
				dismissPopWindow(mPopDeleteView);
			}
		}
		else
		{
			dismissPopWindow(mPopDeleteView);
		}
		return flag;
	}
	/**
	 * Marks the delete strip as the drop target while the drag point's y is within the strip's
	 * height below the play window's top.
	 */
	@Override
	public void onMovingWindow(int winIndex, float xPixelToCell,
			float yPixelToCell) {
		int[] location = new int[2];
		mPlayWindow.getLocationOnScreen(location);
		if(yPixelToCell <= location[1] + mPopDeleteView.getContentView().getHeight())
		{
			mPopDeleteView.getContentView().setSelected(true);
		}
		else
		{
			mPopDeleteView.getContentView().setSelected(false);
		}
	}
	@Override
	public void onPTZZoomBegin(int arg0) {
	}
	@Override
	public void onPTZZoomEnd(int arg0, ZoomType arg1) {
	}
	@Override
	public void onPTZZooming(int arg0, float arg1) {
	}
	/**
	 * Snapshots are stopped only on a real page change. Tips and toolbars are always refreshed,
	 * and cells on the new page that are still searching records get their spinner back.
	 */
	@Override
	public void onPageChange(int newPageIndex, int preIndex) {
		if( newPageIndex != preIndex){
			mPlayBackManager.stopSnapShoting();
		}
		setPageTips();
		initToolBar(false);
		// The new page covers positions newPageIndex * cellsPerPage up to the next page's first
		// position. For example, page 2 with 4 cells covers 8 to 11.
		int start = newPageIndex * mWindowComponent.getPageCellNumber();
		for(int i = start; i < start + mWindowComponent.getPageCellNumber(); i++){
			final int index = mWindowComponent.getWinIndex(i);
			if(index == mWindowComponent.getSelectedWindowIndex()){
				mPlayBackManager.playOrPausControl(mLandMenuPlay, index);
			}
			if(mPlayBackManager.isQueryRecord(i) ){
				mPlayBackManager.setIconMode(CENTER_ICON_MODE.PROGRESSBAR, index);
			}
		}
	}
	@Override
	public void onResumeWindowSize(int arg0, int arg1, int arg2) {
	}
	@Override
	public void onSplitNumber(int arg0, int arg1, int arg2, int arg3) {
	}
	@Override
	public void onSurfaceChanged(CellWindow arg0, int arg1, int arg2, int arg3)  {
	}
	@Override
	public void onSurfaceCreated(CellWindow arg0, int arg1) {
	}
	@Override
	public void onTranslate(int arg0, float arg1, float arg2) {
	}
	/**
	 * A double tap on a zoomed window resets the zoom and returns true. An unzoomed window returns
	 * false in normal mode and true in push mode.
	 */
	@Override
	public boolean onWindowDBClick(int winIndex, int nowSatus) {
		boolean flag = true;
		if(mPlayerComponent.getScale(winIndex) > 1.0f){
			mPlayerComponent.setIdentity(winIndex);
			mPlayBackManager.setEPTZFocused(winIndex, false);
		}else if(!mIsPushEvent){
			flag = false;
		}
		return flag;
	}
	/**
	 * Returns mIsPushEvent: true in push mode, false otherwise.
	 */
	@Override
	public boolean onWindowLongPressed(int arg0) {
		return mIsPushEvent;
	}
	@Override
	public void onWindowSelected(int arg0) {
		
	}
	@Override
	public void onWindowUnSelected(int arg0) {
		
	}
	/**
	 * On a real selection change, the time bar is emptied for a window with no camera. Otherwise
	 * it is locked while recording and reloaded from the new window's cell. Audio and play button
	 * state then follow the new window.
	 */
	@Override
	public void onSelectWinIndexChange(int newWinIndex, int preWinIndex) {
		if (newWinIndex != preWinIndex && mPlayBackManager !=null) {
			if(mPlayerComponent.getCamera(newWinIndex) == null)
			{
				mSeekBar.setWinIndex(newWinIndex);
				clearTimeBar();
			}
			else
			{	
				if( mPlayerComponent.isRecording(mWindowComponent.getSelectedWindowIndex()))
				    mSeekBar.setCanTouch(false);
				else
					mSeekBar.setCanTouch(true);
				upDateTimeBar(newWinIndex);
			}
	        mPlayBackManager.audioControl(newWinIndex);
	        mPlayBackManager.playOrPausControl(mLandMenuPlay, newWinIndex);
		}
	}
	@Override
	public boolean onDirectionEvent(Direction val) {
		return false;
	}
	@Override
	public void onSlippingBegin(Direction val) {

	}
	@Override
	public void onSlippingEnd(Direction val) {
	
	}
	@Override
	public boolean onTranslateBegin(int winIndex) {
		return false;
	}
	@Override
	public boolean onTranslateEnd(int winIndex) {
		return false;
	}
	@Override
	public void onNoMorePage(boolean val) {
	}
	@Override
	public void onBadFile(int index) {
	}
	@Override
	public void handleMessege(int winIndex, Bundle bundle) {
	}
	@Override
	public void onSwapCell(int originWinIndex, int desWinIndex)
	{        
	}
    /**
     * Logs the device out, then marks as failed (103) every window on the current page whose
     * camera uses that device. Windows on other pages are not checked.
     */
    @Override
    public void onDisConnect(long loginId, String ip, int port, int deviceId)
    {
    	LoginHandleManager.instance().logoutDeviceById(deviceId);
    	int curPageIndex = mPlayerComponent.getCurrentPage();
    	int cellNum = mPlayerComponent.getPageCellNumber();
    	for (int i = curPageIndex * cellNum; i < (curPageIndex + 1) * cellNum; i++) {
	        int winIndex = mPlayerComponent.getWinIndex(i);
            DirectPlaybackCamera camera = (DirectPlaybackCamera) mPlayerComponent.getCamera(winIndex);
            if(camera != null)
            {     
	            if(deviceId == camera.getLoginDevice().getId()){
        			Channel chn = ChannelManager.instance().getChannelByID(camera.getChannelID());
        			if(chn == null){
        				Message m = mHandler.obtainMessage();
        				m.what = 103;
        				m.arg1 = winIndex;
        				m.obj = getString(R.string.push_chn_not_exist); 
        				mHandler.sendMessage(m);
        			}else{
        				Device dev = DeviceManager.instance().getDeviceByID(chn.getdId());
        				String devName = dev.getDeviceName();
        				String chnName = chn.getName();
        				String textName = new StringBuilder().append(devName).append("-").append(chnName).toString();
        				Message m = mHandler.obtainMessage();
        				m.what = 103;
        				m.arg1 = winIndex;
        				// The label reads device-channel-"disconnected", and message 103 stops the
        				// player and shows the refresh icon.
        				m.obj =  textName + "-" + getString(R.string.dev_state_disconnected);
        				mHandler.sendMessage(m);
        			}
	            }
	        }
    	}
    }
	/**
	 * Refreshes the page tips when all cameras are removed. It always returns false.
	 */
	@Override
	public boolean onEvent(EventType eventType, String key, String value) {
		if( eventType == EventType.Event_Remove_All_Camera )
		{
			setPageTips();
		}
		return false;
	}
}
