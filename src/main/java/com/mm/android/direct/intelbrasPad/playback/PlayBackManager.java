/*
 * Drives the playback screen's windows. addChannel finds a channel and its logged-in device,
 * attaches a playback camera to a window and starts an asynchronous record-file query. The query's
 * result arrives in onQueryRecordResult, which either narrows the camera to the range found and
 * starts playback, or removes the camera and reports the error. Per-window state lives in two maps
 * keyed by window index: pending query tasks, guarded by mTaskLock, and PlaybackWinCell timeline
 * data, also attached to the window as the "winCell" flag. Most other methods act on one window
 * through the PlayerComponent, so setPlayerComponent and setHandler must be called before any of
 * them.
 */
package com.mm.android.direct.intelbrasPad.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.direct.intelbrasPad.AppDefine;
import com.mm.android.direct.intelbrasPad.AppDefine.CENTER_ICON_MODE;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseManager;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.localFile.LocalFileManager;
import com.mm.android.direct.intelbrasPad.localFile.LocalFilePicFragment;
import com.mm.android.direct.intelbrasPad.localFile.task.QueryFilesTask;
import com.mm.android.direct.intelbrasPad.playback.task.QueryRecordFileTask;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.MusicTool;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.timeBar.ClipRect;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DirectCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.player.DirectPlayBackPlayer;
import com.mm.pc.player.Player;
import com.mm.pc.player.Player.PlayerStatus;
import com.mm.uc.IWindowComponent.FlashMode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays")
public class PlayBackManager extends BaseManager implements  QueryRecordFileTask.OnQueryRecordResultListener {
    /**
     * Toolbar button slots passed to the PlayerComponent flash and image calls: the record button
     * flashes while recording, the EPTZ button while zoomed, and the speed slot holds the speed
     * badge image.
     */
    public static  final int TOOLBAR_RECORD_INDEX = 0;
	public static  final int TOOLBAR_EPTZ_INDEX   = 1;
	public static  final int TOOLBAR_SPEED_INDEX  = 2;
    
	/**
	 * Upper bound for setSpeed; with the 0.125 floor there, a speed starting at 1 stays on the
	 * ladder 0.125, 0.25, 0.5, 1, 2, 4, 8.
	 */
	private static final float MAX_SPEED = 8.0f;
    private Handler mUIHandler;
    private Context mContext;
	/**
	 * True while a timed burst of snapshots runs; capture ignores new requests meanwhile, and the
	 * timer task clears it when the burst ends.
	 */
	private boolean mIsSnapShoting = false;
	/**
	 * One sound toggle shared by all windows; switchPlayOrPaus and audioControl read it to decide
	 * whether to start audio on a window.
	 */
	private boolean mIsSoundOn = false;
	private Timer   mCaptureTimer;
	private TimerTask mCaptureTimerTask;	
	private MusicTool mMusicCapture;
	private PlayerComponent mPlayerComponent;
	/**
	 * Pending record-file queries by window index; an entry lives from addChannel until a result
	 * arrives or the window, or all windows, are closed, which is exactly what isQueryRecord
	 * reports.
	 */
	private Map<Integer,QueryRecordFileTask> mQueryRecordTaskMap = new HashMap<Integer,QueryRecordFileTask>();
	/**
	 * Timeline data per window index, created in addChannel and filled with the found record files
	 * when the query succeeds.
	 */
	private Map<Integer,PlaybackWinCell> mWinCellList = new HashMap<Integer,PlaybackWinCell>();
	/**
	 * Zero-length array used only as the monitor for every access to mQueryRecordTaskMap.
	 */
	private byte[] mTaskLock;
	public void setPlayerComponent(PlayerComponent playerComponent){
		mPlayerComponent = playerComponent;
	}
	public void setHandler(Handler handler) {
		mUIHandler = handler;
	}
	
    /**
     * The capture sound is registered at slot 0, the slot snapShot plays after each successful
     * shot.
     */
    public PlayBackManager(Context context) {
    	mContext = context;
        mMusicCapture = new MusicTool(context);
        mMusicCapture.SetRes(0,R.raw.capture);
        mTaskLock = new byte[0];
    }

    public Map<Integer,PlaybackWinCell> getWinCellList() {
    	return mWinCellList;
    }
    
    /**
     * Refreshes toolbar and center icons for the windows on the current page, slots page*n through
     * (page+1)*n-1; for example, page 1 with 4 cells per screen covers slots 4 to 7, each mapped
     * to its window index. bMulti forces the EPTZ button off; otherwise it flashes only when the
     * window is zoomed beyond scale 1.
     */
    public void initToolBar(boolean bMulti){
    	int page = mPlayerComponent.getCurrentPage();
    	int numberPerScreen = mPlayerComponent.getPageCellNumber();    	
    	int windowCount = (page+1)*numberPerScreen;
    	int winIndex;
    	for(int i = page*numberPerScreen;i < windowCount;i++){
    	    winIndex = mPlayerComponent.getWinIndex(i);    	
    	    if(!mPlayerComponent.isRecording(winIndex)){
    		    mPlayerComponent.stopToolbarBtnFlash(winIndex,TOOLBAR_RECORD_INDEX,FlashMode.Normal);   		
    	    }else{     		    		  		    	
    		    mPlayerComponent.startToolbarBtnFlash(winIndex,TOOLBAR_RECORD_INDEX, FlashMode.Normal);
    	    }
    	    
    	    controlSpeedIcon(winIndex);
    	    
    	    if(bMulti){
    		    mPlayerComponent.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX,FlashMode.Normal);    		
    	    }else{
    		    if(mPlayerComponent.getScale(winIndex) > 1.0f){
    			    mPlayerComponent.startToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
    		    }else{
    			    mPlayerComponent.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX,FlashMode.Normal);
    		    }
    	    }
    	    // The center icon follows player state: no player shows the open button, a stopped
    	    // player shows refresh, and any other state hides all icons.
    	    DirectPlayBackPlayer player  = (DirectPlayBackPlayer)mPlayerComponent.getPlayer(winIndex);
    	    if(player == null){
    	    	setIconMode(AppDefine.CENTER_ICON_MODE.NORMAL,winIndex);
    	    }else if(player.getPlayerStatus() == PlayerStatus.STOPED){
    	    	setIconMode(AppDefine.CENTER_ICON_MODE.REFRASH,winIndex);
    	    }else{    	    	
    		    setIconMode(AppDefine.CENTER_ICON_MODE.NONE,winIndex);
    	    }    	    
    	}
    }
    /**
     * Shows at most one of the open, refresh and replay buttons or the wait progress for the
     * window and hides the others; NONE hides all four, and an unlisted mode falls back to
     * NORMAL's open button.
     */
    public void setIconMode(CENTER_ICON_MODE mode,int index){
    	switch(mode){
    	case NORMAL:    		
    		mPlayerComponent.getWindow(index).hideWaitProgress();
    		mPlayerComponent.getWindow(index).hideRefreshBtn();
    		mPlayerComponent.getWindow(index).hideReplayBtn();
    		mPlayerComponent.getWindow(index).showOpenBtn();
    		break;
    	case REFRASH:
    		mPlayerComponent.getWindow(index).hideWaitProgress();
    		mPlayerComponent.getWindow(index).hideOpenBtn();
    		mPlayerComponent.getWindow(index).hideReplayBtn();
    		mPlayerComponent.getWindow(index).showRefreshBtn();    		
    		break;
    	case PROGRESSBAR:    		
    		mPlayerComponent.getWindow(index).hideRefreshBtn();
    		mPlayerComponent.getWindow(index).hideOpenBtn();
    		mPlayerComponent.getWindow(index).hideReplayBtn();
    		mPlayerComponent.getWindow(index).showWaitProgress();
    		break;
    	case REPLAY:
    		mPlayerComponent.getWindow(index).hideWaitProgress();
    		mPlayerComponent.getWindow(index).hideRefreshBtn();
    		mPlayerComponent.getWindow(index).hideOpenBtn();
    		mPlayerComponent.getWindow(index).showReplayBtn();
    		break;
    	case NONE:    		
     		mPlayerComponent.getWindow(index).hideWaitProgress();
    		mPlayerComponent.getWindow(index).hideRefreshBtn();
    		mPlayerComponent.getWindow(index).hideOpenBtn();
    		mPlayerComponent.getWindow(index).hideReplayBtn();
    		break;
    	default:
    		mPlayerComponent.getWindow(index).hideWaitProgress();
    		mPlayerComponent.getWindow(index).hideRefreshBtn();
    		mPlayerComponent.getWindow(index).hideReplayBtn();
    		mPlayerComponent.getWindow(index).showOpenBtn();
    		break;
    	}
    }    
    /**
     * Opens a channel in window index for the period sDate to eDate, both in "yyyy-MM-dd
     * HH:mm:ss". If the channel or its logged-in device is missing, only message 105 is sent and
     * nothing is added. Playback does not start here; it starts once onQueryRecordResult receives
     * the record files.
     */
    public void addChannel(int index, int id,String sDate,String eDate) {
    	Channel channel = ChannelManager.instance().getChannelByID(id);
    	if (channel == null) {    		
   		    sendMessage(mUIHandler,105, index, mContext.getString(R.string.push_chn_not_exist));    		
    		return;
    	}

    	LoginDevice loginDevice = DeviceManager.instance().getLoginDeviceByChannelId(id);
    	if(loginDevice == null){    		
   		    sendMessage(mUIHandler,105, index, mContext.getString(R.string.push_chn_not_exist));    		
    		return ;    		
    	}    	
    	
    	DirectPlaybackCamera camera 
		        = new DirectPlaybackCamera(loginDevice,channel.getNum(),channel.getId(),String2NetTime(sDate,"yyyy-MM-dd HH:mm:ss"),
        		String2NetTime(eDate,"yyyy-MM-dd HH:mm:ss"),loginDevice.getPlaybackType());

    	mPlayerComponent.addCamera(index, camera);
    	
    	PlaybackWinCell cell = new PlaybackWinCell();
    	// The cell's start date is midnight of sDate's day: the shorter pattern parses the leading
    	// date and minutes, and String2DateEx then zeroes the time, so an sDate at 14:30:15 gives
    	// 00:00:00 of that day. Timeline offsets in onQueryRecordResult are measured from this
    	// point.
    	cell.setStartDate(String2DateEx(sDate,"yyyy-MM-dd HH:mm"));
    	mWinCellList.put(index, cell);
    	mPlayerComponent.addFlag(index, "winCell", mWinCellList.get(index));    	
    	
    	// Query
    	QueryRecordFileTask task = new QueryRecordFileTask(index,loginDevice,channel,sDate,eDate,this);    	
    	
    	// The task is registered before execute, so the result callback's remove always finds its
    	// own entry and isQueryRecord is true for the whole query.
    	synchronized(mTaskLock){
    		mQueryRecordTaskMap.put(index, task);
    	}
    	task.execute();    	
    }

    /**
     * Narrows the window's existing camera to the range found and starts playback; if the window's
     * camera was removed in the meantime, nothing happens.
     */
    private void playChannel(int index, LoginDevice loginDevice, int channelNum,int channelID,String sDate,String eDate) {
		DirectPlaybackCamera camera = (DirectPlaybackCamera)mPlayerComponent.getCamera(index);
		if(camera != null){
			camera.setBeginTime(String2NetTime(sDate,"yyyy-MM-dd HH:mm:ss"));
			camera.setEndTime(String2NetTime(eDate,"yyyy-MM-dd HH:mm:ss"));
			camera.setStreamType(loginDevice.getPlaybackType());
			mPlayerComponent.playAsync(index);
		}
    }

    public boolean IsPlaying(int currentIndex) {
    	if(mPlayerComponent.getPlayer(currentIndex) == null){}
    		
    	// The answer comes only from isStreamPlayed for the window.
    	return mPlayerComponent.isStreamPlayed(currentIndex);
    }
    public boolean isQueryRecord(int index){
    	boolean ret = false;
    	
    	synchronized(mTaskLock){
    		if(mQueryRecordTaskMap.containsKey(index))
    	        ret = true;
    		else
    			ret = false;
    	}    	
    	return ret;
    }
    
    /**
     * A mode of 0 or below takes one snapshot; a positive mode starts a timed burst. Requests are
     * ignored while a burst is running.
     */
    public void capture(int mode,int index){
    	if(!mIsSnapShoting){    	
    	    if(mode > 0){
    	    	multiCapture(mode,index);
    	    }else{
    	    	snapShot(index);
    	    }
    	}
    }
    /**
     * Saves a JPEG of the window's frame in the snapshot folder on external storage, named by the
     * current time to the second. If the window has no player or its stream is not yet played,
     * nothing happens and no message is sent. On success (the component returns 1) it plays the
     * capture sound and marks the local picture list for refresh; on failure or missing storage it
     * sends message 200 with the text under "msg".
     */
    public void snapShot(int index){
		Message msg = mUIHandler.obtainMessage(200);
		Bundle data = new Bundle();
		
		if (mPlayerComponent.getPlayer(index) == null
				|| mPlayerComponent.getPlayer(index).isStreamPlayed() == false){
			return ;
		}else {
			String strFileName = "";
			String external = android.os.Environment.getExternalStorageState();
			if (external.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Date now = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				strFileName = UIUtility.getSDCardPath()+"/"+ "snapshot/";
				strFileName += (df.format(now) + ".jpg");

				if(mPlayerComponent.snapShot(index, strFileName) == 1){
		    		mMusicCapture.playSound(0,0);
					
				    LocalFilePicFragment.mIsNeedRefresh = true;
					return;
				}
				data.putString("msg", mContext.getString(R.string.preview_snapshot_failed));
			} else {			
				data.putString("msg", mContext.getString(R.string.common_msg_no_sdcard));
			}

			msg.setData(data);
			mUIHandler.sendMessage(msg);
		}
	}
    
    /**
     * Starts a burst only if none is pending; the task fires at once and then every 1000 ms. Mode
     * 1 takes shots at 0, 1 and 2 s, and the tick at 3 s tears the timer down; mode 2 takes five
     * shots. Any other mode gets a count of 0, so the first tick ends the burst without a shot.
     */
    public void multiCapture(int mode,int index){
		if(mPlayerComponent.getPlayer(index) == null 
				|| mPlayerComponent.getPlayer(index).isStreamPlayed() == false){
			return ;
		}
    	if(mCaptureTimerTask == null){
    		mIsSnapShoting = true;
        	mCaptureTimer = new Timer();                    	                 
            mCaptureTimerTask = new CaptureTimerTask(mode,index);            
            mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
    	}    	
    }
    
    /**
     * Ends a burst early and is also called by closeAll; the task clears these fields itself when
     * a burst finishes, so calling this afterwards finds them null and only resets the flag.
     */
    public void stopSnapShoting(){
    	mIsSnapShoting = false;
     	if(mCaptureTimerTask != null){
    		mCaptureTimerTask.cancel();
    		mCaptureTimerTask = null;
    	}
    	
    	if(mCaptureTimer != null){
    		mCaptureTimer.cancel();
    		mCaptureTimer = null;
    	}
    }
    
    /**
     * createRecordPath yields two paths: index 1 receives a snapshot taken just before recording,
     * and index 0 receives the recording. On success (1) the local video list is re-queried 200 ms
     * later, the record button flashes and message 106 is sent; otherwise only the result is
     * returned.
     */
    public int startRecord(int currentWinId, String path) {
        String[] paths = UIUtility.createRecordPath(path);
        int ret;
    	mPlayerComponent.snapShot(currentWinId, paths[1]);
    	ret = mPlayerComponent.startRecord(currentWinId, paths[0]);
        if(ret == 1){	
    	    mUIHandler.postDelayed(new Runnable(){
				public void run() {
					QueryFilesTask task = new QueryFilesTask(LocalFileManager.get(mContext), "video", null);
		    	    task.execute();
				}    		
    		},200);
	    
    	    mPlayerComponent.startToolbarBtnFlash(currentWinId, TOOLBAR_RECORD_INDEX, FlashMode.Normal);
    	    sendMessage(mUIHandler, 106, currentWinId);
    	}
    	
    	return ret;
    }

    /**
     * Stops the flash and sends message 107 whatever stopRecord did.
     */
    public void stopRecord(int mCurrentWinId) {
    	mPlayerComponent.stopRecord(mCurrentWinId);
    	mPlayerComponent.stopToolbarBtnFlash(mCurrentWinId, TOOLBAR_RECORD_INDEX, FlashMode.Normal);  
    	sendMessage(mUIHandler, 107, mCurrentWinId, null);
    }
    
    /**
     * Doubles or halves the window's speed within 0.125 to 8 and leaves it unchanged at either
     * end: advancing from 8 would give 16 > 8, so it stays 8, and slowing from 0.125 would give
     * 0.0625 < 0.125, so it stays. Nothing changes unless the stream is played.
     */
    public void setSpeed(int index,boolean isAdvance){    	
        if(mPlayerComponent.getPlayer(index) == null ||
        		 mPlayerComponent.isStreamPlayed(index)== false){
        	return ;
        }  	
        
        float curSpeed = mPlayerComponent.getPlaySpeed(index);
        if(isAdvance){
		    if(curSpeed * 2 <= MAX_SPEED){
			    curSpeed *= 2;
		    }
	    }else{
		    if(curSpeed / 2 >= 0.125){
			     curSpeed /= 2;
		    }
	    }
	    mPlayerComponent.setPlaySpeed(index, curSpeed);
	    
	    // The badge is shown first and hidden again for 1x, so normal speed has no badge; the
	    // exact float comparisons match only speeds on the power-of-two ladder, and any other
	    // value leaves the badge image as it was.
	    mPlayerComponent.setToolbarImageVisible(index, TOOLBAR_SPEED_INDEX, true);
	    
	    if(curSpeed == 1.0f){
		    mPlayerComponent.setToolbarImageVisible(index, TOOLBAR_SPEED_INDEX, false);
	    }
	    else if(curSpeed == 0.5f){
		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_1_2x_h", R.drawable.playback_body_1_2x_h);
		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_1_2x_h");
	    }
	    else if(curSpeed == 0.25f){
		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_1_4x_h", R.drawable.playback_body_1_4x_h);
		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_1_4x_h");
	    }
	    else if(curSpeed == 0.125f){
		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_1_8x_h", R.drawable.playback_body_1_8x_h);
		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_1_8x_h");
	    }
	    else if(curSpeed == 2.f){
		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_2x_h", R.drawable.playback_body_2x_h);
		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_2x_h");
	    }
	    else if(curSpeed == 4.f){
		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_4x_h", R.drawable.playback_body_4x_h);
		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_4x_h");
	    }
	    else if(curSpeed == 8.f){
		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_8x_h", R.drawable.playback_body_8x_h);
		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_8x_h");
	    }

    }
    
    /**
     * Uses the same badge mapping as setSpeed to redraw one window: with no player the badge is
     * hidden, and with a player whose stream is not played it is left untouched.
     */
    public void controlSpeedIcon(int index){
    	    if(mPlayerComponent.getPlayer(index) == null){
    		mPlayerComponent.setToolbarImageVisible(index, TOOLBAR_SPEED_INDEX, false);
    	    }
    	    else if(mPlayerComponent.isStreamPlayed(index)){
    		float curSpeed = mPlayerComponent.getPlaySpeed(index);
    		mPlayerComponent.setToolbarImageVisible(index, TOOLBAR_SPEED_INDEX, true);
    		
    	    if(curSpeed == 1.0f){
    		    mPlayerComponent.setToolbarImageVisible(index, TOOLBAR_SPEED_INDEX, false);
    	    }
    	    else if(curSpeed == 0.5f){
    		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_1_2x_h", R.drawable.playback_body_1_2x_h);
    		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_1_2x_h");
    	    }
    	    else if(curSpeed == 0.25f){
    		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_1_4x_h", R.drawable.playback_body_1_4x_h);
    		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_1_4x_h");
    	    }
    	    else if(curSpeed == 0.125f){
    		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_1_8x_h", R.drawable.playback_body_1_8x_h);
    		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_1_8x_h");
    	    }
    	    else if(curSpeed == 2.f){
    		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_2x_h", R.drawable.playback_body_2x_h);
    		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_2x_h");
    	    }
    	    else if(curSpeed == 4.f){
    		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_4x_h", R.drawable.playback_body_4x_h);
    		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_4x_h");
    	    }
    	    else if(curSpeed == 8.f){
    		    mPlayerComponent.setToolbarImage("R.drawable.playback_body_8x_h", R.drawable.playback_body_8x_h);
    		    mPlayerComponent.showToolbarImage(index, TOOLBAR_SPEED_INDEX, "R.drawable.playback_body_8x_h");
    	    }
    		  
    	    }
    }
    
    /**
     * Toggles the window: PLAYING pauses, PAUSE resumes, and STOPED restarts playback plus its
     * audio if the sound toggle is on. The view, when given, must be an ImageView; it shows play
     * after pausing, pause after resuming or restarting, and play for any other status.
     */
    public void switchPlayOrPaus(View view, int index) {
    	if (mPlayerComponent.getCamera(index) != null) {
    		int playImageId = R.drawable.playback_menu_play;
    		PlayerStatus status = mPlayerComponent.getPlayerStatus(index);
    		if (status == Player.PlayerStatus.PLAYING) {
    			mPlayerComponent.pauseAsync(index);
    			playImageId = R.drawable.playback_menu_play;
    		} else if (status == Player.PlayerStatus.PAUSE) {
    			mPlayerComponent.resumeAsync(index);
    			playImageId = R.drawable.playback_menu_pause;
    		} else if(status == Player.PlayerStatus.STOPED){
    			mPlayerComponent.playAsync(index);
    			
    			if(mIsSoundOn) mPlayerComponent.playAudio(index);
    			
    			playImageId = R.drawable.playback_menu_pause;
    		}
    		if (view != null) {
    			((ImageView)view).setImageResource(playImageId);
    		}
    	}
    }
    
    /**
     * Only redraws the icon: pause while PLAYING, and play for any other status or an empty
     * window.
     */
    public void playOrPausControl(View view, int index) {
    	if (mPlayerComponent.getCamera(index) != null) {
    		int playImageId = R.drawable.playback_menu_play;
    		PlayerStatus status = mPlayerComponent.getPlayerStatus(index);
    		if (status == Player.PlayerStatus.PLAYING) {   		
    			playImageId = R.drawable.playback_menu_pause;
    		}
    		if (view != null) {
    			((ImageView)view).setImageResource(playImageId);
    		}
    		
    	}else {
    		if (view != null) {
    			((ImageView)view).setImageResource(R.drawable.playback_menu_play);
    		}
    	}    	
    }
    
    /**
     * All audio is closed first, so at most one window plays sound; turning sound on routes it to
     * window index. view must not be null.
     */
    public void switchAudio(View view,int index) {    	
    	mPlayerComponent.closeAllAudio();
    	if (mIsSoundOn) {
    		mIsSoundOn = false;
    		view.setSelected(false);
    	}
    	else {
            mIsSoundOn = true;
   		    mPlayerComponent.playAudio(index);   		    
    		view.setSelected(true);
    	}  	
    }

    /**
     * When sound is on, moves it to window index, or leaves everything silent if that window has
     * no player.
     */
    public void audioControl(int index) {	
    	if(mIsSoundOn){
    		mPlayerComponent.closeAllAudio();
    		if(mPlayerComponent.getPlayer(index) != null)
    		    mPlayerComponent.playAudio(index);
    	}
    }
    
	/**
	 * Cancels every pending query, then clears all cameras: on a new thread passing false when
	 * background is true, or inline passing true. The cell map and any snapshot burst are reset
	 * afterwards in both cases.
	 */
	public void closeAll(boolean background) {
		synchronized(mTaskLock){			
		    Iterator<Entry<Integer, QueryRecordFileTask>> iter = mQueryRecordTaskMap.entrySet().iterator();
		    while(iter.hasNext()){
	    	    Entry<Integer,  QueryRecordFileTask> entry = iter.next();
	    	    entry.getValue().cancel(true);
		    }
		    mQueryRecordTaskMap.clear();
		}
		
		if(background){
			new Thread(new Runnable(){

				@Override
				public void run() {
					mPlayerComponent.clearCamera(false);
				}
				
			}).start();
		}else{
		    mPlayerComponent.clearCamera(true);
		}		
		
		// Hides the speed badge for every window.
		for (int i = 0; i < PlaybackFragment.MAX_WIN_COUNT; i++) {
		    mPlayerComponent.setToolbarImageVisible(i, TOOLBAR_SPEED_INDEX, false);			
		}
		mWinCellList.clear();
		stopSnapShoting();
			
	}

	/**
	 * Cancels and forgets the window's pending query, removes its camera, hides its speed badge
	 * and drops its timeline cell; an index with none of these still goes through every step.
	 */
	public void closeIndex(int index) {
		synchronized(mTaskLock){
		     if(mQueryRecordTaskMap.containsKey(index)){
	    	     mQueryRecordTaskMap.get(index).cancel(true);
	    	     mQueryRecordTaskMap.remove(index);
		    }
		}		    	
		
		mPlayerComponent.removeCamera(index);    	
    	mPlayerComponent.setToolbarImageVisible(index, TOOLBAR_SPEED_INDEX, false); 
    	
    	mWinCellList.remove(index);
	}
	
    public void setEPTZFocused(int nWinIndex, boolean bFlag){
        if (bFlag){
			mPlayerComponent.startToolbarBtnFlash(nWinIndex, TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
		}else{
			mPlayerComponent.stopToolbarBtnFlash(nWinIndex, TOOLBAR_EPTZ_INDEX, FlashMode.Normal);
		}
    }
    
    /**
     * Lists the channel IDs of every window that has a camera, then those of pending queries.
     * addChannel adds the camera before its query, so a channel still being queried appears twice.
     */
    public ArrayList<Integer> getOpenChannels() {    
		ArrayList<Integer> openChannels = new ArrayList<Integer>();
        Map<Integer,Camera> allCameras = mPlayerComponent.getAllCameras();
        Iterator<Entry<Integer,Camera>> iter 
                   = allCameras.entrySet().iterator();
        
        while(iter.hasNext()){
            Entry<Integer,Camera> entry = iter.next();
            DirectCamera camera = (DirectCamera)entry.getValue();
            Integer id = camera.getChannelID();    	    
		    openChannels.add(id);		
	    }     
        synchronized(mTaskLock){			
		    Iterator<Entry<Integer, QueryRecordFileTask>> iter1 = mQueryRecordTaskMap.entrySet().iterator();
		    while(iter1.hasNext()){
	    	    Entry<Integer,  QueryRecordFileTask> entry = iter1.next();
	    	    Integer id = entry.getValue().mChannel.getId();
	    	    openChannels.add(id);
            }             
            
	    	return openChannels;
        }
	}
    
    /**
     * Maps a wanted time in epoch seconds onto the cell's record files, taken in list order.
     * Before the first file it snaps to that file's start, inside a file it is returned as is, and
     * in a gap it snaps to the next file's start. After the last end, or with no cell or files, it
     * gives -1. For files 100–200 and 300–400: 50→100, 150→150, 250→300, 450→-1.
     */
    public long getSeekTime(long currentTime,PlaybackWinCell cell){
    	if(cell == null) return -1;
    	
        List<NET_RECORDFILE_INFO> recordfiles = cell.getRecordfiles();
        if (recordfiles == null || recordfiles.size() == 0)
            return -1;
        if (currentTime < NetTime2Seconds(recordfiles.get(0).starttime))
            return NetTime2Seconds(recordfiles.get(0).starttime);
        if (currentTime > NetTime2Seconds(recordfiles.get(recordfiles.size() - 1).endtime))
            return -1;

        for (int i = 0; i < recordfiles.size(); ++i) {
            NET_RECORDFILE_INFO info = recordfiles.get(i);
            if (currentTime >= NetTime2Seconds(info.starttime) && currentTime <= NetTime2Seconds(info.endtime))
                return currentTime;
            else {
                if (i < recordfiles.size() - 1) {
                    NET_RECORDFILE_INFO nextInfo = recordfiles.get(i + 1);
                    if (currentTime > NetTime2Seconds(info.endtime) && currentTime < NetTime2Seconds(nextInfo.starttime)){
                    	currentTime = NetTime2Seconds(nextInfo.starttime);
                        return currentTime;
                    }
                }
            }
        }

        return -1;
    }
    
    /**
     * Converts each record file into a clip of second offsets from timeBarStart; a file starting
     * 3600 s after timeBarStart gives start 3600. Returns null when records is null.
     */
    public ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> records, Date timeBarStart){    	
    	    ArrayList<ClipRect> clips = null;    	    
    	if(records == null) return clips;
    	clips = new ArrayList<ClipRect>();
		for (NET_RECORDFILE_INFO info : records){
			long start = NetTime2Seconds(info.starttime)- (timeBarStart.getTime() / 1000);
			long end = NetTime2Seconds(info.endtime)- (timeBarStart.getTime() / 1000);
			ClipRect cp = new ClipRect(start,end);
			clips.add(cp);
		}
		
    	return clips;
    }
    
	/**
	 * Parses s into NET_TIME fields in the local time zone; if s does not parse, the error is
	 * printed and the fields keep whatever the NET_TIME constructor set.
	 */
	private NET_TIME String2NetTime(String s, String format) {
		DateFormat d = new SimpleDateFormat(format);
		NET_TIME time = new NET_TIME();
		try {
			Date date = d.parse(s);
			time.dwYear = date.getYear() + 1900;
			time.dwMonth = date.getMonth() + 1;
			time.dwDay = date.getDate();
			time.dwHour = date.getHours();
			time.dwMinute = date.getMinutes();
			time.dwSecond = date.getSeconds();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;

	}
	
	/**
	 * Returns null when s does not match format.
	 */
	public static Date Sring2Date(String s, String format) {
		DateFormat d = new SimpleDateFormat(format);
		Date date = null;
		
		try {
			date = d.parse(s);			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
	
	/**
	 * Parses s and truncates it to midnight of that day; returns null if parsing fails.
	 */
	private Date String2DateEx(String s, String format) {
		DateFormat d = new SimpleDateFormat(format);
		Date date = null;
		
		try {
			date = d.parse(s);
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
	
	/**
	 * Builds a local-time Date from the NET_TIME fields and returns its epoch seconds, the same
	 * local reading String2NetTime and NetTime2String use, so values round-trip between them.
	 */
	public long NetTime2Seconds(NET_TIME time) {
		Date date = new Date(
				(int) time.dwYear - 1900,
				(int) time.dwMonth - 1,
				(int) time.dwDay,
				(int) time.dwHour,
				(int) time.dwMinute,
				(int) time.dwSecond
		);
		return date.getTime() / 1000;
	}
	
	private String NetTime2String(NET_TIME netTime, String formatStr) {
		DateFormat d = new SimpleDateFormat(formatStr);
		
		Date date = new Date(
				(int) netTime.dwYear - 1900,
				(int) netTime.dwMonth - 1,
				(int) netTime.dwDay,
				(int) netTime.dwHour,
				(int) netTime.dwMinute,
				(int) netTime.dwSecond
		);

		return d.format(date);
	}
	/**
	 * On success (resultCode 0), recorsFiles must hold at least one file. The camera's range
	 * becomes the first file's start to the last file's end. The cell stores the files, the first
	 * start's seconds minus the cell's midnight in seconds, and a scale.
	 */
	@Override	
	public void onQueryRecordResult(int resultCode, int windowIndex,
			LoginDevice loginDevice, int channelID, int channelNum,
			List<NET_RECORDFILE_INFO> recorsFiles, int playbackType) {
		// The task entry is dropped on success and on failure alike, so isQueryRecord turns false
		// once any result arrives.
		synchronized(mTaskLock){
		    mQueryRecordTaskMap.remove(windowIndex);
		}
		if(resultCode == 0){    				
			String sDate = NetTime2String(recorsFiles.get(0).starttime, "yyyy-MM-dd HH:mm:ss");
			String eDate = NetTime2String(recorsFiles.get(recorsFiles.size()-1).endtime, "yyyy-MM-dd HH:mm:ss");
			Time time1 = new Time(recorsFiles.get(0).starttime);   			
			Time time2 = new Time(recorsFiles.get(recorsFiles.size()-1).endtime);
			PlaybackWinCell cell = (PlaybackWinCell)mWinCellList.get(windowIndex);
			cell.setRecordfiles(recorsFiles);
			float curPos = time1.toSeconds() - cell.getStartDate().getTime()/1000;
			cell.setCurPos(curPos);
			
			// The scale is 172800 divided by the span in whole seconds, computed in long
			// arithmetic before the float conversion: a 3600 s span gives 48.0 and a 7 s span
			// gives 24685.0. A zero span is treated as 1 to avoid dividing by zero.
			long l = time2.toSeconds() - time1.toSeconds();
	    	if(l == 0L) l = 1L;
	    	float t = 172800L/l;
	    	cell.setmCurScale(t);

			// The device takes the playback type the query reported before playChannel reads it
			// back into the camera.
			loginDevice.setPlaybackType(playbackType);
    	    playChannel(windowIndex, loginDevice, channelNum, channelID, sDate, eDate);
    	}
    	else{
    		// On failure the camera is removed first; if the channel has since vanished, only the
    		// generic message is sent, and the return skips removing the window's cell.
    		mPlayerComponent.removeCamera(windowIndex);
    		
        	Channel chn = ChannelManager.instance().getChannelByID(channelID);
    		if(chn == null){
    			sendMessage(mUIHandler,105, windowIndex, mContext.getString(R.string.push_chn_not_exist));
    			return;
    		}
            
    		String devName = loginDevice.getDeviceName();
    		String chnName = chn.getName();
    		String textName = devName + "-" + chnName;

    		// The error text is followed by the device and channel names joined by "-".
    		sendMessage(mUIHandler,105, windowIndex, 
    				ErrorHelper.getError(resultCode,mContext) + " - " + textName);
    		mWinCellList.remove(windowIndex);
    	}
	}
	/**
	 * Ticks once a second, snapshotting window current until index reaches count; then it cancels
	 * itself and the timer and clears mIsSnapShoting. It stops the same way if the flag was
	 * cleared elsewhere. Here index counts shots taken, not a window.
	 */
	private class CaptureTimerTask extends TimerTask{
		int index = 0;
		int count = 0;
		int current = 0;
		public CaptureTimerTask(int mode,int index ){
			current = index;
			switch(mode){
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
			if(mIsSnapShoting){
				if(index >= count){
					index = 0;
					count = 0;
			    	if(mCaptureTimerTask != null){
			    		mCaptureTimerTask.cancel();
			    		mCaptureTimerTask = null;
			    	}
			    	
			    	if(mCaptureTimer != null){
			    		mCaptureTimer.cancel();
			    		mCaptureTimer = null;
			    	}
			    	mIsSnapShoting = false;					
				}else{
				    snapShot(current);	    
				    index++;
				}
	    	}else{
				index = 0;
				count = 0;
		    	if(mCaptureTimerTask != null){
		    		mCaptureTimerTask.cancel();
		    		mCaptureTimerTask = null;
		    	}
		    	
		    	if(mCaptureTimer != null){
		    		mCaptureTimer.cancel();
		    		mCaptureTimer = null;
		    	}
		    	mIsSnapShoting = false;
	    	}
		}
    }
}
