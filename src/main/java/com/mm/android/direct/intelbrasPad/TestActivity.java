/*
 * Test screen that hosts a PlayWindow driven by a PlayerComponent. onCreate sets a window policy
 * that enables the swap-window colour, calls init(16, 16, 0) on the component and selects cell 0.
 * After a configuration change the window is laid out again by orientation: portrait gets a
 * centred square as wide as the screen, and landscape fills the parent.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.widget.RelativeLayout;

import com.mm.pc.component.PlayerComponent;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;
import com.mm.uc.WindowPolicy;

public class TestActivity extends Activity {

	private PlayerComponent mPlayerComponent;
	private IWindowComponent mWindowComponent;
	private PlayWindow mPlayWindow;
	private boolean mIsPortrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livepreview_fragment_layout1);
		
		Display disp =  getWindowManager().getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();
		// A square display counts as portrait.
		mIsPortrait = width > height ? false : true;

		mPlayWindow = (PlayWindow) findViewById(R.id.playback_window);
		// The same view serves as the IWindowComponent that the player component drives.
		mWindowComponent = mPlayWindow;
		
		mPlayWindow.setWindowPolicy(new WindowPolicy() {
			@Override
			public boolean isShowSwapWindowColor() {
				return true;
			}
		});

		mPlayerComponent = new PlayerComponent(mWindowComponent);
		mPlayerComponent.init(16, 16, 0);

		mPlayerComponent.setCellSelected(0);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// getSurfaceSize recomputes mIsPortrait from the display size, so the value set here is
		// overwritten before setConfiguration uses it.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			mIsPortrait = false;
		}
		else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			mIsPortrait = true;
		}
		
		// Only configuration changes call this. The first layout comes from the XML.
		setConfiguration();
		
		super.onConfigurationChanged(newConfig);
	}
	
	private void setConfiguration(){
		int[] playWinParams = getSurfaceSize();
		
		if(mIsPortrait){
			RelativeLayout.LayoutParams playWinLayoutParams = new RelativeLayout.LayoutParams(playWinParams[0], playWinParams[1]);
			playWinLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mPlayWindow.setLayoutParams(playWinLayoutParams);
			mPlayWindow.forceLayout(playWinParams[0], playWinParams[1]);
		}else{
			RelativeLayout.LayoutParams playWinLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
			mPlayWindow.setLayoutParams(playWinLayoutParams);
			// In landscape the layout params match the parent, while forceLayout gets the display
			// size.
			mPlayWindow.forceLayout(playWinParams[0], playWinParams[1]);
		}
	}
	
	/**
	 * An 800x1280 portrait display gives 800x800, and a 1280x800 landscape display gives 1280x800.
	 */
	private int[] getSurfaceSize(){
		int[] params = new int[2];
		
		Display disp = getWindowManager().getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();
		mIsPortrait = width > height ? false : true;
		
		if(mIsPortrait){
			params[0] = width;
			params[1] = width;
		}else{
			params[0] = width;
			params[1] = height;
		}
		
		return params;
	}

}
