/*
 * Runs playback of one camera source in a single-cell play window. It tracks a play state and a
 * sound state, and reports each change through a wrapped listener. Callers build it with create(),
 * then drive it with startPlay, seek, pausePlay, resumePlay, stopPlay and finishPlay, each of
 * which moves the state through changePlayerState. While loading or seeking, a 30-second timeout
 * is armed. That state ends when the stream reports it has played, when a FileCamera's 500 ms
 * delay passes, or when the timeout stops the player and marks it failed. Delayed work runs on a
 * main-looper Handler and holds the player only weakly.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DSSPlaybackCamera;
import com.mm.pc.camera.FileCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.player.Player;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class PlayBackPlayer extends PlayerComponent {
   	/**
   	 * Sound codes sit outside the 0..7 play-state range. mSoundState starts at 0, which is neither
   	 * value, so isSoundOn is false at first and the first OFF change is still reported.
   	 */
   	public static final int STATE_SOUND_ON = 11;
	public static final int STATE_SOUND_OFF = 12;
	
	/**
	 * Play-state codes are passed to onPlayStateChange. Since the field default is 0, a new player
	 * is already IDLE.
	 */
	public static final int STATE_PLAYER_IDLE = 0;
	public static final int STATE_PLAYER_LOADING = 1;
	public static final int STATE_PLAYER_PLAYING = 2;
	public static final int STATE_PLAYER_PAUSE = 3;
	public static final int STATE_PLAYER_SEEKING = 4;
	public static final int STATE_PLAYER_STOPPING = 5;
	public static final int STATE_PLAYER_STOPED = 6;
	public static final int STATE_PLAYER_FAILED = 7;
	
	private static final String TAG = PlayBackPlayer.class.getSimpleName();
	
	/**
	 * Set only in create(). While it is null, changePlayerState and changeSoundState store
	 * nothing, so the getters keep returning the old state.
	 */
	private InnerListener mListener;
		
	/**
	 * Last camera given to startPlay; restartPlay and replay reuse it. A non-null value is
	 * required by stopPlay and finishPlay, and finishPlay clears it.
	 */
	Camera mCamera;
	private int mPlayState;
	private int mSoundState;
    /**
     * Bound to the main looper, so every posted runnable here runs on the main thread, whatever
     * thread posted it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Single reused instances, so removeCallbacks can cancel a pending run before it is posted
     * again, leaving at most one of each queued.
     */
    private TimeOutCheck mTimeOutChecker = new TimeOutCheck(this);
    private SyncLoadingDelay mSyncLoadingDelay = new SyncLoadingDelay(this);
    /**
     * Both values are milliseconds: 30 s for the load or seek timeout and 0.5 s for the
     * file-playback delay.
     */
    private static final int TIME_OUT = 30000;
    private static final int LOADING_DELAY = 500;
    
    public PlayBackPlayer(IWindowComponent window) {
        super(window);
    }
    
    public int getPlayState() {
    	return mPlayState;
    }
    
    /**
     * Snapshots are allowed only while a frame is on screen, which means playing or paused.
     */
    public boolean canSnap() {
    	if (mPlayState == STATE_PLAYER_PLAYING || mPlayState == STATE_PLAYER_PAUSE) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Pause only makes sense while the stream is starting, running or seeking. Paused, stopped,
     * idle and failed players ignore pausePlay.
     */
    private boolean canPause() {
    	if (mPlayState == STATE_PLAYER_LOADING || mPlayState == STATE_PLAYER_PLAYING || mPlayState == STATE_PLAYER_SEEKING) {
    		return true;
    	}
    	return false;
    }
    
    public boolean canChangeSound() {
    	if (mPlayState == STATE_PLAYER_STOPED || mPlayState == STATE_PLAYER_PAUSE || mPlayState == STATE_PLAYER_PLAYING) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isPlaying()
    {
        return this.mPlayState == STATE_PLAYER_PLAYING;
    }
    
    public boolean isPause()
    {
        return this.mPlayState == STATE_PLAYER_PAUSE;
    }

    public boolean isSeeking() {
        return this.mPlayState == STATE_PLAYER_SEEKING;
    }
    
    public boolean isStoped()
    {
        return this.mPlayState == STATE_PLAYER_STOPED;
    }
      
    public boolean isIdle()
    {
        return this.mPlayState == STATE_PLAYER_IDLE;
    }
    
    public boolean isFailed()
    {
        return this.mPlayState == STATE_PLAYER_FAILED;
    }
    
    public boolean isSoundOn() {
    	return mSoundState == STATE_SOUND_ON;
    }
    
    /**
     * The listener is installed before any state change, because changePlayerState records nothing
     * without it. Since mPlayState is already IDLE, the final call sends no notification and only
     * cancels any pending timeout.
     */
    public static PlayBackPlayer create(PlayWindow window, BasePlayerListener listener) {
    	PlayBackPlayer player = new PlayBackPlayer(window);
    	player.mListener = player.new InnerListener(listener);
    	player.setEventListener(player.mListener);
    	player.init(1, 1, 0);
    	player.setCellSelected(0);
    	player.getWindow(0).hideOpenBtn();
    	player.changePlayerState(STATE_PLAYER_IDLE);
    	return player;
    }
    
    /**
     * Shows the open button and hides the replay, refresh and progress indicators.
     */
    public void prepare() {
    	showOpenBtn();
    }
    
    /**
     * Replaces whatever is in cell 0 with the camera. The state is set to LOADING before play(0),
     * which also arms the 30 s timeout.
     */
    public void startPlay(Camera camera) {
        if (camera == null) {
            Log.e(TAG, "camera null while start play");
            return;
        }
    	IWindow window = getWindow(0);
    	if (window == null) {
    		 Log.e(TAG, "window 0 null while start play");
    		 return;
    	}
    	mCamera = camera;
    	removeCamera(0);
    	addCamera(0, mCamera);
    	changePlayerState(STATE_PLAYER_LOADING);
    	play(0);
        // For a FileCamera, the 500 ms delay moves LOADING to PLAYING even if onStreamPlayed never
        // arrives. Any earlier pending delay is cancelled first.
        if (mCamera instanceof FileCamera) {
            mHandler.removeCallbacks(mSyncLoadingDelay);
            mHandler.postDelayed(mSyncLoadingDelay,LOADING_DELAY);
        }
        showWaitingProgress();
    	enableEZoom(0);
    }
    
    public void restartPlay() {
    	if (mCamera == null) {
			Log.e(TAG, "camera null while restartPlay");
			return;
		}
    	startPlay(mCamera);
    }
    
    /**
     * Restarts the stored camera from the beginning, then seeks to the given time.
     */
    public void replay(final Calendar time) {
    	if (mCamera == null) {
			Log.e(TAG, "camera null while replay");
			return;
		}
    	startPlay(mCamera);
    	if(mCamera instanceof DSSPlaybackCamera) {

		}
        // Posting with 0 delay defers the seek until the current main-thread message has finished,
        // so it runs after startPlay's work has been queued.
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				seek(new Time(time));
			}
		},0);
    }
    
    /**
     * There is no state check here. Any state, even stopped or failed, becomes PLAYING, which also
     * cancels the timeout.
     */
    public void resumePlay() {
    	if (getWindow(0) == null) {
    		return;
    	}
    	changePlayerState(STATE_PLAYER_PLAYING);
    	resumeAsync(0);
    }
    
    public void pausePlay() {
    	if (!canPause()) {
    		return;
    	}
    	
    	if (getWindow(0) == null) {
    		return;
    	}
    	changePlayerState(STATE_PLAYER_PAUSE);
    	pauseAsync(0);
    }
    
    /**
     * SEEKING re-arms the 30 s timeout, and a FileCamera again gets the 500 ms delay that marks it
     * PLAYING.
     */
    public void seek(Time time) {
    	if (getWindow(0) == null) {
    		return;
    	}
    	getWindow(0).showWaitProgress();
    	changePlayerState(STATE_PLAYER_SEEKING);
        seekAsync(0, time);
        if (mCamera instanceof FileCamera) {
            mHandler.removeCallbacks(mSyncLoadingDelay);
            mHandler.postDelayed(mSyncLoadingDelay,LOADING_DELAY);
        }
    }
    
    /**
     * Keeps mCamera so restartPlay can start it again, and shows the replay button.
     */
    public void stopPlay() {
    	if (mCamera == null) {
    		return;
    	}

    	IWindow window = getWindow(0);
    	if (window == null) {
    		return;
    	}
    	stop(0);
    	changePlayerState(STATE_PLAYER_STOPED);
    	changeSoundState(STATE_SOUND_OFF);
    	showReplayBtn();
    }
    
    
    /**
     * Same steps as stopPlay, but it ends in FAILED and shows the refresh button instead. It is
     * reached only from TimeOutCheck.
     */
    private void stopPlayTimeOut() {
    	if (mCamera == null) {
    		return;
    	}

    	IWindow window = getWindow(0);
    	if (window == null) {
    		return;
    	}
    	stop(0);
    	changePlayerState(STATE_PLAYER_FAILED);
    	changeSoundState(STATE_SOUND_OFF);
    	showRefreshBtn();
    }
    
    /**
     * Unlike stopPlay, this drops the camera. Afterwards restartPlay and replay only log and
     * return, until startPlay is given a camera.
     */
    public void finishPlay() {
    	if (mCamera == null) {
    		return;
    	}
    	
    	IWindow window = getWindow(0);
    	if (window == null) {
    		return;
    	}
    	removeCamera(0);
    	mCamera = null;
    	changePlayerState(STATE_PLAYER_IDLE);
    	changeSoundState(STATE_SOUND_OFF);
    	disableEZoom(0);
    }
    
    /**
     * Only a playAudio result of exactly 1 counts as success. Any other value leaves the sound
     * state unchanged and returns false.
     */
    public boolean openAudio() {
    	if (this.playAudio(0) == 1) {
    		changeSoundState(STATE_SOUND_ON);
    		return true;
    	} else {
    		Log.e(TAG, "close Audio failed");
    		return false;
    	}
    }
    
    /**
     * Closes audio unconditionally, then reports OFF if the state was not already OFF.
     */
    public void closeAudio() {
        closeAllAudio();
        changeSoundState(STATE_SOUND_OFF);
    }

    /**
     * Repeating the current state is ignored, so listeners see each change once.
     */
    private void changeSoundState(int state) {
    	if (mSoundState == state) {
    		return;
    	}
    	if (mListener != null) {
    		mSoundState = state;
    		mListener.onSoundStateChange(state);
    	}
    }
    
    /**
     * The timeout is re-armed on every call, even when the state is unchanged. For example,
     * seeking again while already SEEKING restarts the 30 s window. Moving to any other state
     * cancels it.
     */
    private void changePlayerState(int state) {
    	if (mPlayState != state) {
    		if (mListener != null) {
    			mPlayState = state;
    			mListener.onPlayStateChange(state);
    		}
    	}
    	mHandler.removeCallbacks(mTimeOutChecker);
    	if (mPlayState == STATE_PLAYER_SEEKING || mPlayState == STATE_PLAYER_LOADING) {
    		mHandler.postDelayed(mTimeOutChecker, TIME_OUT);
    	}
    }
    
    // Treats a local file as playing once the loading delay has passed
    private static class SyncLoadingDelay implements Runnable
    {
        /**
         * A weak reference, so a queued runnable does not keep a discarded player alive. If the
         * player is gone, run does nothing.
         */
        private WeakReference<PlayBackPlayer> ref;

        public SyncLoadingDelay(PlayBackPlayer player) {
            ref = new WeakReference<PlayBackPlayer>(player);
        }

        /**
         * Acts only if the player is still loading or seeking. If it was paused or stopped during
         * the 500 ms, nothing changes.
         */
        @Override
        public void run() {
            if (ref == null || ref.get() == null) {
                return;
            }
            PlayBackPlayer player = ref.get();
            if (player.mPlayState == STATE_PLAYER_SEEKING || player.mPlayState == STATE_PLAYER_LOADING) {
                player.changePlayerState(STATE_PLAYER_PLAYING);
                if(player.getWindow(0) != null )
                {
                    player.getWindow(0).hideWaitProgress();
                }
            }
        }
    }

    // Stops playback when loading or seeking takes too long
    private static class TimeOutCheck implements Runnable {
    	private WeakReference<PlayBackPlayer> ref;
    	
    	public TimeOutCheck(PlayBackPlayer player) {
    		ref = new WeakReference<PlayBackPlayer>(player);
    	}
    	
		/**
		 * Fires 30 s after the last changePlayerState into LOADING or SEEKING. It stops playback
		 * only if the player never left that state.
		 */
		@Override
		public void run() {
			if (ref == null || ref.get() == null) {
				return;
			}
			PlayBackPlayer player = ref.get();
			if (player.mPlayState == STATE_PLAYER_SEEKING || player.mPlayState == STATE_PLAYER_LOADING) {
				player.stopPlayTimeOut();
			}
		}
    	
    }
    
    /**
     * Forwards every window and player callback to the caller's listener and tolerates a null
     * listener. Methods returning boolean return false when there is none. Only onStreamPlayed
     * adds behavior of its own.
     */
    private class InnerListener extends BasePlayerListener {
    	private BasePlayerListener mImpListener;
    	
    	public InnerListener(BasePlayerListener impl) {
    		mImpListener = impl;
    	}

		@Override
		public void onBadFile(int wndId) {
			if (mImpListener != null) {
	    		mImpListener.onBadFile(wndId);
	    	}
		}

		@Override
		public void onPlayStateChange(int state) {
			if (mImpListener != null) {
	    		mImpListener.onPlayStateChange(state);
	    	}
		}

		@Override
		public void onSoundStateChange(int state) {
			if (mImpListener != null) {
	    		mImpListener.onSoundStateChange(state);
	    	}
		}

		@Override
		public void onFileTime(int cellId, Time tBegin, Time tEnd) {
			if (mImpListener != null) {
	    		mImpListener.onFileTime(cellId, tBegin, tEnd);
	    	}
		}

		@Override
		public void onResolutionChanged(int cellId, int width, int height) {
			if (mImpListener != null) {
	    		mImpListener.onResolutionChanged(cellId, width, height);
	    	}
		}

		@Override
		public void onPlayerResult(int cellId, int result, Player.ResultSource resultSrc) {
			if (mImpListener != null) {
	    		mImpListener.onPlayerResult(cellId, result, resultSrc);
	    	}
		}

		@Override
		public void onPlayerTime(int cellId, Time playTime) {
			if (mImpListener != null) {
	    		mImpListener.onPlayerTime(cellId, playTime);
	    	}
		}
		
		@Override
		public void onStreamStartRequest(int cellId) {
			if (mImpListener != null) {
	    		mImpListener.onStreamStartRequest(cellId);
	    	}
		}

		@Override
		public void onStreamPlayed(int cellId) {
			// The state change and hiding the progress are posted to the main handler because this
			// callback may arrive on another thread. The window is looked up again when the runnable runs.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only a player that is still loading or seeking is promoted. A pause or stop
					// issued before this runs is kept.
					if (mPlayState == STATE_PLAYER_LOADING || mPlayState == STATE_PLAYER_SEEKING) {
						changePlayerState(STATE_PLAYER_PLAYING);
					}
	            	if (getWindow(0) != null) {
	            		getWindow(0).hideWaitProgress();
	            	}		
				}
			});
           
			
			// This is forwarded at once, before the posted runnable runs. So the caller can
			// receive onStreamPlayed while the state still reads LOADING or SEEKING.
			if (mImpListener != null) {
	    		mImpListener.onStreamPlayed(cellId);
	    	}
		}

		@Override
		public void onControlClick(int index, IWindowListener.ControlType type) {
			if (mImpListener != null) {
	    		mImpListener.onControlClick(index, type);
	    	}
		}

		@Override
		public boolean onDirectionEvent(IWindowListener.Direction dir) {
			if (mImpListener != null) {
	    		return mImpListener.onDirectionEvent(dir);
	    	}
			return false;
		}

		@Override
		public void onWindowSelected(int index) {
			if (mImpListener != null) {
	    		mImpListener.onWindowSelected(index);
	    	}
		}
		
		@Override
		public void onWindowUnSelected(int index) {
			if(mImpListener != null) {
				mImpListener.onWindowUnSelected(index);
			}
		}

		@Override
		public void onFrameLost(int index) {
			if (mImpListener != null) {
	    		mImpListener.onFrameLost(index);
	    	}
		}
		
		@Override
		public void onFrameRateChanged(int index, int currentFrame) {
			if (mImpListener != null) {
	    		mImpListener.onFrameRateChanged(index, currentFrame);
	    	}
		}

		@Override
		public void onNetworkDisConnected(int index) {
			if (mImpListener != null) {
	    		mImpListener.onNetworkDisConnected(index);
	    	}
		}

		@Override
		public void onPlayFinished(int index) {
			if (mImpListener != null) {
	    		mImpListener.onPlayFinished(index);
	    	}
		}


		@Override
		public void onEZoomBegin(int index) {
			if (mImpListener != null) {
	    		mImpListener.onEZoomBegin(index);
	    	}
		}


		@Override
		public void onEZoomEnd(int index) {
			if (mImpListener != null) {
	    		mImpListener.onEZoomEnd(index);
	    	}			
		}


		@Override
		public void onEZooming(int index, float scaleVal) {
			if (mImpListener != null) {
	    		mImpListener.onEZooming(index, scaleVal);
	    	}		
		}


		@Override
		public void onMaximineWindowSize(int currentWidth, int originWidth,
				int originHeight) {
			if (mImpListener != null) {
	    		mImpListener.onMaximineWindowSize(currentWidth, originWidth, originHeight);
	    	}		
		}


		@Override
		public void onMoveWindowBegin(int index) {
			if (mImpListener != null) {
	    		mImpListener.onMoveWindowBegin(index);
	    	}
		}


		@Override
		public boolean onMoveWindowEnd(int index, float x, float y) {
			if (mImpListener != null) {
	    		return mImpListener.onMoveWindowEnd(index, x, y);
	    	}
			return false;
		}


		@Override
		public void onMovingWindow(int index, float x, float y) {
			if (mImpListener != null) {
	    		mImpListener.onMovingWindow(index, x, y);
	    	}	
		}


		@Override
		public void onPTZZoomBegin(int index) {
			if (mImpListener != null) {
	    		mImpListener.onPTZZoomBegin(index);
	    	}	
		}


		@Override
		public void onPTZZoomEnd(int index, IWindowListener.ZoomType zoomtype) {
			if (mImpListener != null) {
	    		mImpListener.onPTZZoomEnd(index, zoomtype);
	    	}
		}


		@Override
		public void onPageChange(int pageIndex, int maxPage) {
			if (mImpListener != null) {
	    		mImpListener.onPageChange(pageIndex, maxPage);
	    	}	
		}


		@Override
		public void onResumeWindowSize(int currentWidth, int originWidth,
				int originHeight) {
			if (mImpListener != null) {
	    		mImpListener.onResumeWindowSize(currentWidth, originWidth, originHeight);
	    	}	
		}


		@Override
		public void onSlippingBegin(IWindowListener.Direction dir) {
			if (mImpListener != null) {
	    		mImpListener.onSlippingBegin(dir);
	    	}		
		}


		@Override
		public void onSlippingEnd(IWindowListener.Direction dir) {
			if (mImpListener != null) {
	    		mImpListener.onSlippingEnd(dir);
	    	}
		}


		@Override
		public void onSplitNumber(int index, int sptIndex, int nAllSpt,
				int max) {
			if (mImpListener != null) {
	    		mImpListener.onSplitNumber(index, sptIndex, nAllSpt, max);
	    	}		
		}


		@Override
		public void onSurfaceCreated(CellWindow win, int index) {
			if (mImpListener != null) {
	    		mImpListener.onSurfaceCreated(win, index);
	    	}	
		}


		@Override
		public void onTranslate(int index, float x, float y) {
			if (mImpListener != null) {
	    		mImpListener.onTranslate(index, x, y);
	    	}	
		}


		@Override
		public boolean onTranslateBegin(int index) {
			if (mImpListener != null) {
	    		return mImpListener.onTranslateBegin(index);
	    	}
			return false;
		}


		@Override
		public boolean onTranslateEnd(int index) {
			if (mImpListener != null) {
	    		return mImpListener.onTranslateEnd(index);
	    	}
			return false;
		}


		@Override
		public boolean onWindowDBClick(int index, int cellId) {
			if (mImpListener != null) {
	    		return mImpListener.onWindowDBClick(index, cellId);
	    	}
			return false;
		}


		@Override
		public boolean onWindowLongPressed(int index) {
			if (mImpListener != null) {
	    		return mImpListener.onWindowLongPressed(index);
	    	}
			return false;
		}

		@Override
		public void onNoMorePage(boolean morePage) {
			if (mImpListener != null) {
				mImpListener.onNoMorePage(morePage);
			}
		}

		@Override
	    public void onSurfaceChanged(CellWindow win, int index, int width, int height) {
				if (mImpListener != null) {
		    		mImpListener.onSurfaceChanged(win, index, width, height);
		    }	
	    }
    };
    
    /**
     * Each show helper makes exactly one of the open, replay, refresh or progress indicators
     * visible and hides the other three. Each does nothing when window 0 is missing.
     */
    private void showOpenBtn() {
    	IWindow window = getWindow(0);
    	if (window != null) {
    		window.showOpenBtn();
    		window.hideReplayBtn();
    		window.hideRefreshBtn();
    		window.hideWaitProgress();
    	}
    }
    
    private void showReplayBtn() {
    	IWindow window = getWindow(0);
    	if (window != null) {
    		window.hideOpenBtn();
    		window.showReplayBtn();
    		window.hideRefreshBtn();
    		window.hideWaitProgress();
    	}
    }
    
    private void showRefreshBtn() {
    	IWindow window = getWindow(0);
    	if (window != null) {
    		window.hideOpenBtn();
    		window.hideReplayBtn();
    		window.showRefreshBtn();
    		window.hideWaitProgress();
    	}
    }
    
    /**
     * Used when loading begins. seek shows progress directly on the window without hiding the
     * buttons.
     */
    private void showWaitingProgress() {
        IWindow window = getWindow(0);
        if (window != null) {
            window.hideOpenBtn();
            window.hideReplayBtn();
            window.hideRefreshBtn();
            window.showWaitProgress();
        }
    }
    
}
