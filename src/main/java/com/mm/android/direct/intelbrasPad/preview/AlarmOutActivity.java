/*
 * Shows a small popup window near a screen point (winX, winY) given in the intent extras, with a
 * triangle marker pointing at that point. It hosts AlarmOutFragment with the same extras. onCreate
 * must read the extras before setWindowSize, because the window position depends on them. Any
 * configuration change closes the popup, since its position is computed only once from the old
 * display size.
 */
package com.mm.android.direct.intelbrasPad.preview;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.alarmOut.AlarmOutFragment;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragmentActivity;

public class AlarmOutActivity extends BaseFragmentActivity{

	public static final String WIN_X = "winX";
	public static final String WIN_Y = "winY";
	private int mWindowX;
	private int mWindowY;
	
	private View poptriangle;
	
	private Bundle mBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livepreview_alarmout_control_layout);
		poptriangle = findViewById(R.id.poptriangle);
		initDate();
		setWindowSize();
		goToAlarmOut();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
	}
	
	private void initDate() {

		mBundle = getIntent().getExtras();
		// Without extras both coordinates stay 0 and the fragment receives null arguments.
		if(mBundle != null) {
			mWindowX = mBundle.getInt(WIN_X);
			mWindowY = mBundle.getInt(WIN_Y);
		}
	}

	private void setWindowSize() {
		
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height = this.getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_height);
		params.width = this.getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_width);
		Display d = this.getWindowManager().getDefaultDisplay();
		int w = d.getWidth();
		int h = d.getHeight();
		// Offsets are measured from the screen centre, for example a 1280-wide display with winX
		// 1000 gives x = 1000 − 640 = 360.
		params.x = mWindowX - w / 2;
		params.y = mWindowY - h / 2;
		this.getWindow().setAttributes(params);
		
		RelativeLayout.LayoutParams l= (android.widget.RelativeLayout.LayoutParams)poptriangle.getLayoutParams();
		// When the point is closer to the right edge than half the popup width, the triangle is
		// shifted off centre. For example, with width 400, display 1280, winX 1100 and a 20-pixel
		// icon: 180 < 200, so leftMargin = 400 − 180 − 10 = 210.
		if(w - mWindowX < params.width / 2) {

			int[] iconSize = getIconSize(R.drawable.common_body_poptriangle_bg);
			l.leftMargin = params.width - (w - mWindowX) - iconSize[0] / 2;
		}else {
			l.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		poptriangle.setLayoutParams(l);
	}
	
	/**
	 * get the icon's size
	 */
	private int[] getIconSize(int id) {

		// If the resource cannot be decoded, the size stays {0, 0}, so no half-icon offset is
		// applied.
		int[] size = new int[2];
		Bitmap b = BitmapFactory.decodeResource(getResources(), id);
		if (b != null) {
			size[0] = b.getWidth();
			size[1] = b.getHeight();
		}
		return size;
	}
	
	private void goToAlarmOut() {

		Fragment fragment = new AlarmOutFragment();
		fragment.setArguments(mBundle);
		FragmentManager fragmentMan = getSupportFragmentManager();
		FragmentTransaction fragmentTrans = fragmentMan.beginTransaction();
		fragmentTrans.replace(R.id.right_fragment, fragment);
		fragmentTrans.commitAllowingStateLoss();
	}
}
