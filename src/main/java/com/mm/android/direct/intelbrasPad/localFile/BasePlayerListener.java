/*
 * Gives IEventListener a do-nothing implementation, so a listener can extend it and override only
 * the player and window events it needs. Every method body is empty, and each callback that
 * returns a boolean returns false. Two hooks, onSoundStateChange and onPlayStateChange, carry no
 * @Override, so the compiler ties them to no interface method, yet subclasses override them like
 * the rest.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import com.mm.pc.camera.Time;
import com.mm.pc.player.Player;
import com.mm.pc.playerManager.IEventListener;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowListener;

public class BasePlayerListener implements IEventListener {
	@Override
	public void onSurfaceCreated(CellWindow win, int index) {
	}

	@Override
	public void onControlClick(int index, IWindowListener.ControlType type) {
	}

	@Override
	public void onSlippingBegin(IWindowListener.Direction direction) {
	}

	@Override
	public void onSlippingEnd(IWindowListener.Direction direction) {
	}

	@Override
	public boolean onDirectionEvent(IWindowListener.Direction direction) {
		// Returns false whatever the direction; a subclass must override this to give the caller
		// any other answer.
		return false;
	}

	@Override
	public void onPTZZooming(int index, float multiple) {
	}

	@Override
	public void onWindowSelected(int index) {
	}

	@Override
	public boolean onEvent(IWindowListener.EventType eventCode, String pszContent, String set) {
		// Ignores the event code and both strings and always answers false, the same default used
		// by every boolean callback in this class.
		return false;
	}

	@Override
	public void onBadFile(int index) {
	}

	@Override
	public void onPageChange(int index, int page) {
	}

	@Override
	public void onFrameRateChanged(int index, int fps) {
	}

	@Override
	public void onWindowUnSelected(int index) {
	}

	@Override
	public void onPlayFinished(int index) {
	}

	@Override
	public void onFileTime(int index, Time beginTime, Time endTime) {
	}

	@Override
	public void onMaximineWindowSize(int index, int width, int height) {
	}

	public void onSoundStateChange(int opensound) {
	}

	/**
	 * Same as the sound hook: no interface check, empty unless a subclass overrides it.
	 */
	public void onPlayStateChange(int playState) {

	}

	@Override
	public void onTranslate(int index, float x, float y) {
	}

	@Override
	public void onResumeWindowSize(int index, int width, int height) {
	}

	@Override
	public void onSurfaceChanged(CellWindow win, int index, int width, int height) {
	}

	@Override
	public void onSwapCell(int destWinIndex, int currentWinIndex) {
	}

	@Override
	public void onPlayerResult(int index, int reason, Player.ResultSource source) {
	}
	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
	}

	@Override
	public void onRecordStop(int index, int errorCode) {
	}

	@Override
	public boolean onTranslateBegin(int index) {
		return false;
	}

	@Override
	public void onMoveWindowBegin(int index) {
	}

	@Override
	public void onMovingWindow(int index, float x, float y) {
	}

	@Override
	public void onSplitNumber(int index, int row, int column, int rate) {
	}

	@Override
	public void onStreamStartRequest(int index) {
	}

	/**
	 * Receives the window state as well as the index, but returns false for every state until
	 * overridden.
	 */
	@Override
	public boolean onWindowDBClick(int windowState,int index) {
		return false;
	}

	@Override
	public boolean onWindowLongPressed(int index) {
		return false;
	}

    @Override
    public void onFrameLost(int index) {

    }

    @Override
    public void onStreamPlayed(int index) {
        
    }

	@Override
	public void onResolutionChanged(int index, int width, int height) {
	}

	@Override
	public void onPTZZoomBegin(int index) {
	}

	@Override
	public void onPTZZoomEnd(int index, IWindowListener.ZoomType zoomType) {
	}

	@Override
	public void onNoMorePage(boolean haveNextPage) {
	}

	@Override
	public void onNetworkDisConnected(int index) {
	}

	@Override
	public void onReceiveData(int index, int rate) {
	}

	@Override
	public void onEZoomBegin(int index) {
	}

	@Override
	public void onEZooming(int index, float step) {
	}

	@Override
	public void onEZoomEnd(int index) {
	}

	@Override
	public boolean onMoveWindowEnd(int index, float x, float y) {
		return false;
	}

	@Override
	public boolean onTranslateEnd(int index) {
		return false;
	}
}
