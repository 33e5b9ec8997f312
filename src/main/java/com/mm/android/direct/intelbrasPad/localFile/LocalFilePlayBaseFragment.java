/*
 * Plays a single recorded file in a PlayWindow, with portrait and landscape control bars for
 * snapshots, sound, pause and resume, speed and seeking. Subclasses must bind a
 * FilePlayBackManager, implement handleInputData and inflateLayout, and call startPlay; the
 * manager supplies the camera, display name and time slices. Player callbacks reach
 * PlayerListener, which posts most of them as messages, and handlerMessage applies them to the
 * player and the visible control bar. Orientation changes swap the visible bar, copy state into it
 * and set vertical margins on the play window. user_pause stops onResume from undoing a pause the
 * user chose.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.localFile.ui.PlayBackControlBar;
import com.mm.android.direct.intelbrasPad.utility.MusicTool;
import com.mm.android.direct.intelbrasPad.utility.SDCardUtil;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.Time;
import com.mm.pc.player.Player;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base for local file playback screens. Control bar button presses and seek-bar releases arrive
 * through ControlListener, which both bars report to.
 */
public abstract class LocalFilePlayBaseFragment extends BaseFragment implements PlayBackControlBar.ControlListener {

    /**
     * Set in onCreate and cleared in finishPlay, which onDestroy calls, so it points at the most
     * recently created fragment that has not yet been destroyed.
     */
    public static LocalFilePlayBaseFragment instance = null;

    /**
     * Upper bound for doubling in setSpeed; halving stops at 0.125, so speeds step through 0.125,
     * 0.25, 0.5, 1, 2, 4 and 8.
     */
    private static final float MAX_SPEED = 8.0f;

    protected Bundle InputData;
    /**
     * When true, initPlayer and finishPlay both call mPlayer.prepare().
     */
    protected boolean canGotoDeviceList;
    protected String path;

    private PlayerListener mPlayerListener;
    private MusicTool mMusicCapture;

    /**
     * Must be non-null by the end of onCreate, or onCreate throws.
     */
    protected FilePlayBackManager mManager;
    
    private View mRoot;
    protected View mTitleLayout;
    private PlayWindow mPlayerView;
    private PlayBackControlBar mPortCtrl;
    private PlayBackControlBar mLandCtrl;
    /**
     * The bar currently shown; state, progress and seek handling read and update only this bar.
     */
    private PlayBackControlBar mCurrentCtrl;
    
    private PlayBackPlayer mPlayer;

    /**
     * Codes posted by PlayerListener and the orientation code and handled in handlerMessage;
     * MSG_FILE_TIME is protected for subclasses and has no case here.
     */
    private static final int MSG_CHANGE_PROGRESS = 1001;
    private static final int MSG_PLAY_FINISHED = 1002;
    protected static final int MSG_FILE_TIME = 1003;
    private static final int MSG_PLAY_NG = 1004;
    private static final int MSG_PLAY_DISCONNECT = 1005;
    private static final int MSG_PLAY_BAD_FILE = 1006;
    private static final int MSG_PLAY_STATE_CHANGED = 1007;
    private static final int MSG_SOUND_STATE_CHANGED = 1008;
    private static final int MSG_REFRESH_PLAYWINDOW = 1009;
    
    /**
     * onActivityResult forwards only this request code, and only with RESULT_OK, to
     * onDeviceListResult.
     */
    private static final int REQUEST_CHANNEL = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        mMusicCapture = new MusicTool(getActivity());
        // Registers the capture sound in slot 0; captureBitmap plays slot 0 after a successful
        // snapshot.
        mMusicCapture.SetRes(0, R.raw.capture);
        
        // The manager check runs after handleInputData, so a manager bound there, or before
        // super.onCreate, passes.
        handleInputData();
        

        if (mManager == null) {
            throw new RuntimeException("PlayBackFragment should call bindManager before super.onCreate()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot must be set first because initPlayer and initCtrl look up their views inside it.
        mRoot = inflateLayout(inflater, container, savedInstanceState);

        initPlayer();
        
        initCtrl();
        
        // While not in portrait, the runnable runs after the current message and stores the title
        // height, then precomputes the portrait margin with display width and height exchanged.
        if(!is_port){
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mTitleHeight = mTitleLayout.getMeasuredHeight();
                    margin = getPortMargin(true);
                    
                }});
        }
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Configuration config = getActivity().getResources().getConfiguration();
        // Applies the orientation once the activity exists, because switchToOrientation needs
        // measured views and getActivity.
        switchToOrientation(config.orientation);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CHANNEL) && (resultCode == Activity.RESULT_OK)) {
             onDeviceListResult(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // user_pause is set only by changePlayState, so playback the user paused stays paused when
        // the fragment returns.
        if(!user_pause){
            resumePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses without touching user_pause, so onResume can tell this system pause from a user
        // pause.
        if (mPlayer != null) {
            mPlayer.pausePlay();
        }
    }

    @Override
    public void handleMessege(int eventId, Bundle data) {
    }

    public void goBack() {
        // Cancels any running burst capture timer before leaving.
        if (mIsSnapShoting) {
            stopSnapShoting();
        }

        if(getFragmentManager() != null){
        	getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // finishPlay releases the player and clears the static instance.
        finishPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switchToOrientation(newConfig.orientation);
    }

    @Override
    public void onButtonClick(int button_id) {
        // Button ids from the control bar: 0 capture with mCaptureMode, 1 toggle sound, 2 play or
        // pause, 3 faster, 4 slower; other ids are ignored.
        switch (button_id) {
            case 0:
                capture(mCaptureMode);
                break;
            case 1:
                changeSoundState();
                break;
            case 2:
                changePlayState();
                break;
            case 3:
                setSpeed(true);
                break;
            case 4:
                setSpeed(false);
                break;
            default:
                break;
        }
    }

    /*
     * Capture Mode: 0.Capture 1.MultiCapture 2.ContinueCapture(5s)
     */
    protected int mCaptureMode = 0;
    /**
     * True while a burst capture timer runs; capture refuses new requests until the task finishes
     * or stopSnapShoting clears it.
     */
    private boolean mIsSnapShoting = false;

    /**
     * Mode 0 takes one picture; any positive mode starts a burst, and a mode other than 1 or 2
     * gives a count of 0, so that timer stops on its first run without capturing.
     */
    private void capture(int mode) {
        if (!mIsSnapShoting) {
            if (mode > 0) {
                multiCapture(mode);
            } else {
                captureBitmap();
            }
        }
    }

    private Timer mCaptureTimer;
    private TimerTask mCaptureTimerTask;

    private void multiCapture(int mode) {

        mIsSnapShoting = true;

        mCaptureTimer = new Timer();
        mCaptureTimerTask = new CaptureTimerTask(mode);
        // First run is immediate, then one per second; for mode 1 captures happen at 0, 1 and 2
        // seconds and the fourth run, at 3 seconds, cancels the timer.
        mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
    }

    private class CaptureTimerTask extends TimerTask {
        /**
         * index counts pictures taken so far and count is the target for the mode.
         */
        int index;
        int count;

        public CaptureTimerTask(int mode) {
            index = 0;
            count = 0;

            switch (mode) {
                case 1:
                    count = 3;
                    break;
                case 2:
                    count = 5;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void run() {
            if (mIsSnapShoting) {
                // On reaching the target, the task cancels itself and the timer and clears
                // mIsSnapShoting, which lets the next capture start.
                if (index >= count) {
                    index = 0;
                    count = 0;

                    if (mCaptureTimerTask != null) {
                        mCaptureTimerTask.cancel();
                        mCaptureTimerTask = null;
                    }
                    if (mCaptureTimer != null) {
                        mCaptureTimer.cancel();
                        mCaptureTimer = null;
                    }

                    mIsSnapShoting = false;
                } else {
                    // Runs on the Timer thread rather than on the fragment's message handler.
                    captureBitmap();
                    index++;
                }
            }
        }

    }

    /**
     * Converts most player callbacks into messages for handlerMessage; onFileTime, onControlClick,
     * onWindowDBClick and onEZooming act directly on the calling thread instead.
     */
    private class PlayerListener extends BasePlayerListener {

    	@Override
        public void onPlayStateChange(int state) {
    		Message msg = obtainMessage(MSG_PLAY_STATE_CHANGED);
    		msg.arg1 = state;
    		postMessage(msg);
        }
    	
    	@Override
        public void onSoundStateChange(int state) {
    		Message msg = obtainMessage(MSG_SOUND_STATE_CHANGED);
    		msg.arg1 = state;
    		postMessage(msg);
        }
    	
    	@Override
        public void onNetworkDisConnected(int channelIndex) {
            Message msg = obtainMessage(MSG_PLAY_DISCONNECT);
            postMessage(msg);
        }

        @Override
        public void onPlayerResult(int channelId, int result, Player.ResultSource resultSource) {
            // Only a result of 0 is treated as a failure; it stops playback via MSG_PLAY_NG.
            if (result == 0) {
                Message msg = obtainMessage(MSG_PLAY_NG);
                postMessage(msg);
            }
        }

        @Override
        public void onPlayFinished(int channelIndex) {
            Message msg = obtainMessage(MSG_PLAY_FINISHED);
            postMessage(msg);
        }

        @Override
        public void onPlayerTime(int channelIndex, Time time) {
            Message msg = obtainMessage(MSG_CHANGE_PROGRESS);
            msg.obj = time;
            postMessage(msg);
        }

        @Override
        public void onFileTime(int channelIndex, Time beginTime, Time endTime) {
        	// No message is posted; subclasses override onFileTimeAsync and can post MSG_FILE_TIME
        	// themselves.
        	onFileTimeAsync(channelIndex, beginTime, endTime);
        }

        @Override
        public void onBadFile(int channelIndex) {
            Message msg = obtainMessage(MSG_PLAY_BAD_FILE);
            postMessage(msg);
        }
        
        @Override
        public void onControlClick(int channelIndex, IWindowListener.ControlType type) {
            if (type == IWindowListener.ControlType.Control_Reflash) {
                refresh();
            }
            else if (type == IWindowListener.ControlType.Control_Replay) {
                replay();
            }
        }
        
        @Override
        public boolean onWindowDBClick(int winIndex, int subIndex) {
            // A double tap while zoomed beyond scale 1 resets window 0 to identity and stops the
            // zoom flash; returning false leaves other handling in place.
            if( mPlayer.getScale(0) > 1.0f )
            {
                mPlayer.setIdentity(0);
                setEPTZFocused(0, false);    
            }
            return false;
          }

        @Override
        public void onEZooming(int nWinIndex, float scale)
        {
            super.onEZooming(nWinIndex, scale);            
            // Toolbar button 0 flashes while the zoom scale is above 1 and stops at 1 or below.
            if( scale <=1.0f )
                setEPTZFocused(nWinIndex,false);
            else
                setEPTZFocused(nWinIndex,true);
        }
    }

    /**
     * Must run before the check at the end of onCreate.
     */
    public void bindManager(FilePlayBackManager manager) {
        mManager = manager;
    }

    protected abstract void handleInputData();

    protected abstract View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Hook for subclasses; called on the player's callback thread with the file's begin and end
     * times.
     */
    protected void onFileTimeAsync(int channelIndex, Time beginTime, Time endTime) {
    }

    protected void onDeviceListResult(Intent data) {
    }

    private void initPlayer() {
        mPlayerListener = new PlayerListener();
        mPlayerView = (PlayWindow) mRoot.findViewById(R.id.player);

        // All playback, toolbar and snapshot calls in this class go through this wrapper around
        // the window and listener.
        mPlayer = PlayBackPlayer.create(mPlayerView, mPlayerListener);
        
        mPlayerView.setFreezeMode(true);
        if(canGotoDeviceList)
        	mPlayer.prepare();
        mPlayerView.setToolbarHeight(getResources().getDimensionPixelSize(R.dimen.common_window_toolbar_height));
    }

    
    private void initCtrl(){
        mPortCtrl = (PlayBackControlBar)mRoot.findViewById(R.id.localfile_ctrl_bar_p);
        mLandCtrl = (PlayBackControlBar)mRoot.findViewById(R.id.localfile_ctrl_bar_l);
        // Both bars report to this fragment even though only one is visible at a time.
        mPortCtrl.setControlListener(this);
        mLandCtrl.setControlListener(this);
    }
    
    /**
     * is_port records the last orientation applied; margin 0 means the portrait margin has not
     * been computed yet.
     */
    protected boolean is_port = false;
    private int mTitleHeight;
    private int margin = 0;

    private void switchToOrientation(int ori) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (ori == Configuration.ORIENTATION_PORTRAIT) {

            // The margin is computed only once. Already in portrait, it is measured after the next
            // layout; otherwise it is estimated with getPortMargin. Both paths post
            // MSG_REFRESH_PLAYWINDOW, which re-enters this method with the margin set.
            if(margin == 0){
                if (is_port) {                

                    ViewTreeObserver vto = mPlayerView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
                        @Override  
                        public void onGlobalLayout() { 
                            // Removes itself so the measurement runs only after the first layout
                            // pass.
                            mPlayerView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                            
                            int window_width = mPlayerView.getWidth();
                            int window_height = mPlayerView.getHeight();
                            // Leaves a 13:10 window: 1300 wide and 1300 high gives (1300 - 1000) /
                            // 2 = 150 pixels above and below, leaving 1000 high.
                            margin = (window_height - window_width*10 / 13 )/2;
                            
                            Message msg = obtainMessage(MSG_REFRESH_PLAYWINDOW);
                            postMessage(msg);
                        }  
                    });
                }else{
                    margin = getPortMargin(false);
                    Message msg = obtainMessage(MSG_REFRESH_PLAYWINDOW);
                    postMessage(msg);
                }
            }
            
             // On the first pass margin may still be 0, so the window fills the area until the
             // refresh message applies the computed margin.
             lp.setMargins(0,margin, 0, margin);

            mLandCtrl.setVisibility(View.GONE);
            mPortCtrl.setVisibility(View.VISIBLE); 
            
            mPortCtrl.onOnrientationChanged();
            // Synced before is_port is updated, copying from the bar that was showing.
            syncControlBar(mPortCtrl);
            is_port = true;
        } else {
            // Landscape uses the full area with no margins.
            mPlayerView.setLayoutParams(lp);
            mPlayerView.requestLayout();
            mPortCtrl.setVisibility(View.GONE);
            mLandCtrl.setVisibility(View.VISIBLE); 
            
            mLandCtrl.onOnrientationChanged();
            syncControlBar(mLandCtrl);
            is_port = false;
        }
        
        mPlayerView.setLayoutParams(lp);
        mPlayerView.requestLayout();
    }
    
    
    /**
     * isExchange swaps display width and height, so the portrait size can be estimated while the
     * screen is in landscape.
     */
    private int getPortMargin(boolean isExchange)
    {
        WindowManager wm = (WindowManager) getActivity().getWindowManager();  
        Display display = wm.getDefaultDisplay();  
        
        int window_width = display.getWidth();
        int window_height = display.getHeight() - UIUtility.getStatusBarHeight(getActivity());
        
        if(isExchange){
            window_width = display.getHeight();
            window_height = display.getWidth() - UIUtility.getStatusBarHeight(getActivity());
        }
        
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.common_body_rightshadow_n);
        int shadow_width = bitmap.getWidth();
        
        // Width drops 100dp and the shadow bitmap's width; height drops the status bar, title,
        // measured title layout, panel and bottom menu. For example, a target width of 1040 and
        // height of 1000 gives (1000 - 800) / 2 = 100.
        int tar_width = window_width - UIUtility.dip2px(getActivity(), 100) - shadow_width;
        int tar_height = window_height- getResources().getDimensionPixelOffset(R.dimen.common_title_height) - mTitleHeight - 
                getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height) - 
                getResources().getDimensionPixelOffset(R.dimen.common_bottom_menu_height);
        
        // vertical margin that leaves the play window at a 13:10 aspect ratio
        int margin = (tar_height - tar_width*10 / 13 )/2;
        
        return margin;
    }
    
    /**
     * Copies the previously visible bar's state into the new one, then makes it current; on the
     * first call there is nothing to copy.
     */
    private void syncControlBar(PlayBackControlBar targetCtrl){
        if(mCurrentCtrl != null){
             targetCtrl.syncState(mCurrentCtrl);
        }
        mCurrentCtrl = targetCtrl;
    }

    private void captureBitmap() {
        // A snapshot needs canSnap, a usable SD card and at least 10 MiB (10,485,760 bytes) free,
        // with a toast for each failure past canSnap.
        if (mPlayer.canSnap()) {
            if (!SDCardUtil.isSDCardUseable()) {
                showToast(R.string.live_sdcard_disable_use);
            } else {
                if (SDCardUtil.getSDCardRemainSize() < 1024 * 1024 * 10) {
                    showToast(R.string.live_capture_fail_for_memory);
                } else {

                    String path = LocalFileManager.createSnapPath();

                    int channelid = 0;
                    // Always snaps channel 0; a result of 1 plays the capture sound and flags the
                    // picture list for refresh, and anything else shows a failure toast.
                    int result = mPlayer.snapShot(channelid, path);
                    if (result == 1) {
                        mMusicCapture.playSound(0, 0);
                        LocalFilePicFragment.mIsNeedRefresh = true;
                    } else {
                        showToast(R.string.preview_snapshot_failed);
                    }
                }
            }
        }
    }

    private void changeSoundState() {
        // Toolbar button 2 of window 0 flashes while sound is on; a failed openAudio leaves it off
        // and shows a toast.
        if (mPlayer.canChangeSound()) {
            if (mPlayer.isSoundOn()) {
                mPlayer.closeAudio();
                mPlayer.stopToolbarBtnFlash(0, 2, IWindowComponent.FlashMode.Normal);
            } else {
                if (mPlayer.openAudio()) {
                    mPlayer.startToolbarBtnFlash(0, 2, IWindowComponent.FlashMode.Normal);
                } else {
                    showToast(R.string.playback_open_audio_failed);
                }
            }
        }
    }

    /**
     * Set when the user pauses and cleared when the user resumes; onResume skips resuming while it
     * is set.
     */
    private boolean user_pause = false;
    
    /**
     * Playing pauses and shows the play icon on both bars; paused resumes and shows the pause
     * icon; stopped restarts from the beginning; failed refreshes at the current progress.
     */
    private void changePlayState() {
        if (mPlayer.isPlaying()) {
            user_pause = true;
            mPlayer.pausePlay();
            mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
            mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
        } else if (mPlayer.isPause()) {
            user_pause = false;
            mPlayer.resumePlay();
            mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
            mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
        } else if (mPlayer.isStoped()) {
            replay();
        }
        else if (mPlayer.isFailed()) {
            refresh();
        }
    }
    
    /**
     * If stopped, restarts and retries after 500 ms, repeating while still stopped. Doubling or
     * halving stays within 0.125 to 8: forward from 4 gives 8, and from 8 it stays 8 because 16
     * exceeds the limit; backward from 0.125 stays 0.125.
     */
    public void setSpeed(final boolean isForward){
        if(mPlayer != null && mPlayer.isStoped()){
            replay();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSpeed(isForward);
                }
            },500);
        }else{
            // A paused player is resumed first, because the speed change below applies only while
            // playing.
            if(mPlayer != null && mPlayer.isPause()){
                mPlayer.resumePlay();
                mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
                mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
            }
            
            // Reads the current speed from the first underlying player and needs a camera from the
            // manager.
            if (mManager.getCamera() != null && mPlayer.isPlaying()) {
                Player player =  (Player)mPlayer.getPlayer(0);
                float speed = player.getPlaySpeed();
                if(isForward){
                    speed = speed * 2.0f > MAX_SPEED ? speed : speed * 2.0f;
                }else{
                    speed = speed / 2.0f < 0.125f ? speed : speed/2.0f;
                }
                player.setPlaySpeed(speed);
                setPlayWindowToolbar(speed);
            }
        }
    }
    
    /**
     * Image slot 1 of window 0 shows the speed; at 1.0 it is hidden, and a speed not listed leaves
     * it visible with whatever image it had.
     */
    private void setPlayWindowToolbar(float speed) {
      mPlayer.setToolbarImageVisible(0, 1, true);
      if (speed == 1.0f) {
          mPlayer.setToolbarImageVisible(0, 1, false);
      }
      else if (speed == 0.5f) {
          mPlayer.setToolbarImage("R.drawable.playback_body_1_2x_h", R.drawable.playback_body_1_2x_h);
          mPlayer.showToolbarImage(0, 1, "R.drawable.playback_body_1_2x_h");
      }
      else if (speed == 0.25f) {
          mPlayer.setToolbarImage("R.drawable.playback_body_1_4x_h", R.drawable.playback_body_1_4x_h);
          mPlayer.showToolbarImage(0, 1, "R.drawable.playback_body_1_4x_h");
      }
      else if (speed == 0.125f) {
          mPlayer.setToolbarImage("R.drawable.playback_body_1_8x_h", R.drawable.playback_body_1_8x_h);
          mPlayer.showToolbarImage(0, 1, "R.drawable.playback_body_1_8x_h");
      }
      else if (speed == 2.0f) {
          mPlayer.setToolbarImage("R.drawable.playback_body_2x_h", R.drawable.playback_body_2x_h);
          mPlayer.showToolbarImage(0, 1, "R.drawable.playback_body_2x_h");
      }
      else if (speed == 4.0f) {
          mPlayer.setToolbarImage("R.drawable.playback_body_4x_h", R.drawable.playback_body_4x_h);
          mPlayer.showToolbarImage(0, 1, "R.drawable.playback_body_4x_h");
      }
      else if (speed == 8.0f) {
          mPlayer.setToolbarImage("R.drawable.playback_body_8x_h", R.drawable.playback_body_8x_h);
          mPlayer.showToolbarImage(0, 1, "R.drawable.playback_body_8x_h");
      }
      
    }
    
    /**
     * Toolbar button 0 flashes to show that electronic zoom is active.
     */
    private void setEPTZFocused(int nWinIndex, boolean bFocused)
    {
        if (bFocused) {
            mPlayerView.startToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayerView.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
        }
    }
    
    /**
     * Code 11 selects button 1 on the visible bar; every other code deselects it.
     */
    private void soundStateChanged(int soundState) {
        if(mCurrentCtrl != null){
            switch (soundState) {
                 case 11:
                     mCurrentCtrl.setSelected(1, true);
                     break;
                     
                 default:
                     mCurrentCtrl.setSelected(1, false);
                     break;
            }
        }
    }
    
    /**
     * Code 0 clears both bars; 2 and 3 select and deselect button 2; 6 also resets progress to 0
     * and deselects button 1; 7 deselects buttons 1 and 2; other codes are ignored.
     */
    private void playStateChanged(int playState) {
        if (mCurrentCtrl != null) {
            switch (playState) {
                case 0:
                    if (mPortCtrl != null && mLandCtrl != null) {
                        mPortCtrl.clear();
                        mLandCtrl.clear();
                    }
                    break;
                case 2:
                    mCurrentCtrl.setSelected(2, true);
                    break;
                case 3:
                    mCurrentCtrl.setSelected(2, false);
                    break;
                case 6:
                    mCurrentCtrl.setTimeProgress(0);
                    mCurrentCtrl.setSelected(2, false);
                    mCurrentCtrl.setSelected(1, false);
                    break;
                case 7:
                    mCurrentCtrl.setSelected(2, false);
                    mCurrentCtrl.setSelected(1, false);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case MSG_CHANGE_PROGRESS:
                // Progress updates that arrive after playback stopped or paused are dropped.
                if (mPlayer.isPlaying()) {
                    Time time = (Time) msg.obj;
                    changeProgress(time);
                }
                break;
            case MSG_PLAY_FINISHED:
                // At end of file, stops, hides the speed image and shows the play icon so the next
                // press restarts.
                mPlayer.stopPlay();
                setPlayWindowToolbar(1.0f);
                mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
                mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
                break;
            case MSG_PLAY_NG:
            case MSG_PLAY_DISCONNECT:
                mPlayer.stopPlay();
                break;
            case MSG_PLAY_BAD_FILE:
                // A bad file shows a toast and then stops the player.
                showToast(R.string.local_file_play_failed);
                mPlayer.stopPlay();
                break;
            case MSG_PLAY_STATE_CHANGED:
                playStateChanged(msg.arg1);
                break;
            case MSG_SOUND_STATE_CHANGED:
                soundStateChanged(msg.arg1);
                break;
            case MSG_REFRESH_PLAYWINDOW:
                // Second pass of the portrait switch, run once the margin is known.
                switchToOrientation(Configuration.ORIENTATION_PORTRAIT);
                break;
                
            default:
                break;
        }
    }

    @Override
    public void onStartSeek() {
        
    }

    @Override
    public void onSeekBarStop(float process) {
        // Seeks only when the drag ends; onStartSeek does nothing.
        seekRecord(process);
    }

    /**
     * Turns a progress fraction into a time on the visible bar and ignores times after its last
     * time. A paused player is resumed to seek, then paused again with window 0's wait indicator
     * hidden; stopped or failed playback is restarted at that time.
     */
    protected void seekRecord(float process) {
        Calendar cal = null;
        cal = mCurrentCtrl.getTime(process);
        Calendar last = mCurrentCtrl.getLastTime();
        if((cal == null) && (last == null))
        {
            return ;
        }
        if(cal.after(last))
        {
            return;
        }
        boolean is_need_pause = false;
        if(mPlayer.isPause()){
            is_need_pause = true;
            mPlayer.resumePlay();
        }
        if (mPlayer.isPlaying()) {
            Time time = new Time(cal);
            mPlayer.seek(time);
        }
        else if (mPlayer.isStoped() || mPlayer.isFailed()) {
            replay(cal);
        }
        
        if (is_need_pause) {
            mPlayer.pausePlay();
          
            if(mPlayer.getWindow( 0) != null)
                 mPlayer.getWindow( 0).hideWaitProgress();
          
        }
    }

    private void changeProgress(Time time) {
        // Skipped while the user drags so the bar does not jump; only times after the bar's begin
        // time are shown.
        if ((!mCurrentCtrl.isDragging()) & mPlayer.isPlaying()) {
            Calendar cal = null;
            cal = time.getCalendar();
            if (cal != null && cal.after(mCurrentCtrl.getBeginTime()))
                mCurrentCtrl.setTime(cal);
            
        }
    }

    /**
     * Does nothing without a camera; otherwise starts playback, sets window 0's title and gives
     * both bars the manager's time slices.
     */
    protected void startPlay() {
        Camera camera = mManager.getCamera();

        if (camera != null) {
            mPlayer.startPlay(camera);

            mPlayer.setToolbarText(0, mManager.getName());
            
            ArrayList<Pair<Calendar, Calendar>> timeArray = mManager.getTimeSlices();
            setTimeSlices(timeArray);
        }
    }

    protected void resumePlay() {
        // Resumes only a paused player; other states are left as they are.
        if (mPlayer.isPause()) {
            mPlayer.resumePlay();
        }
    }

    protected void finishPlay() {
        // Also stops the sound flash, clears the title, re-prepares when canGotoDeviceList is set
        // and clears instance.
        mPlayer.finishPlay();
        mPlayer.stopToolbarBtnFlash(0, 2, IWindowComponent.FlashMode.Normal);
        mPlayer.cleanToolbarText(0);
        if(canGotoDeviceList)
        	mPlayer.prepare();
        instance = null;
    }
    
    private void replay() {
        // Restarts from the beginning and shows the pause icon on both bars.
        mPlayer.restartPlay();
        mPlayer.setToolbarText(0, mManager.getName());
        mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
        mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
    }
    
    private void replay(Calendar cal) {
        // Restarts at the given time, used when seeking into stopped or failed playback.
        mPlayer.replay(cal);
        mPlayer.setToolbarText(0, mManager.getName());
        mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
        mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
    }
    
    
    private void refresh() {
        // Reseeks at the visible bar's current progress, which replays from that time when
        // playback stopped or failed.
        float process = mCurrentCtrl.getTimeProgress();
        seekRecord(process);
        
        mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
        mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
    }

    protected void setTimeSlices(ArrayList<Pair<Calendar,Calendar>> timeArray){
        // A null list is ignored, leaving both bars' slices unchanged.
        if(timeArray != null){
            mLandCtrl.setTimeSlices(timeArray);
            mPortCtrl.setTimeSlices(timeArray);
        }
    }
    

    /**
     * Public so goBack can end a burst; with no timer running it only clears the flag.
     */
    public void stopSnapShoting(){
        mIsSnapShoting = false;
        
        if (mCaptureTimerTask != null) {
            mCaptureTimerTask.cancel();
            mCaptureTimerTask = null;
        }
        if (mCaptureTimer != null) {
            mCaptureTimer.cancel();
            mCaptureTimer = null;
        }
    }
}
