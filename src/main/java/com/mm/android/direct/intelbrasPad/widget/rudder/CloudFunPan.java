/*
 * Builds a camera pan-tilt-zoom control panel with two layouts, a horizontal side menu and a
 * vertical button strip, and turns their taps into calls on one OnPTZControlClickListener. The
 * constructor inflates both layouts, wires every button to the shared onClick, and builds a popup
 * holding a second set of three digit wheels. In the horizontal layout, tapping zoom, focus,
 * aperture or locate slides in one sub-panel at a time, and mCurrentView records which one is
 * open. Locate confirmations read three wheels as ones, tens and hundreds digits and pass the
 * combined number to the listener.
 */
package com.mm.android.direct.intelbrasPad.widget.rudder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.widget.wheel.NumericWheelAdapter;
import com.mm.android.direct.intelbrasPad.widget.wheel.WheelView;

public class CloudFunPan extends RelativeLayout implements android.view.View.OnClickListener{
	
	/**
	 * Picks which of the two inflated layouts setCloudType leaves visible; the other is set to
	 * GONE.
	 */
	public enum CloudType{
		Hor_Cloud,Ver_Cloud
	}
	
	/**
	 * Both layouts report through these same six values, so the listener cannot tell which layout
	 * was tapped.
	 */
	public enum PTZCtrlType{
		ZOOM_INCREASE,ZOOM_DECREASE,FOCUS_INCREASE,FOCUS_DECREASE,APERTURE_INCREASE,APRETURE_DECREASE
	}
	
	public interface OnPTZControlClickListener{
		public void onControlClick(PTZCtrlType type);
		public void onLocateConfirmClick(int num);
	}
	private Context mContext;
	
	private Animation mAnimRight,mAnimLeft;
	private View mHorCloudView,mVerCloudView;
	/**
	 * Stays null until setOnPTZControlClickListener is called, and while it is null onClick
	 * ignores every tap, including the menu toggles and the locate popup.
	 */
	private OnPTZControlClickListener mListener;
	private Button mConfirm;
	//hor cloud
	private ImageView mZoom,mFocus,mAperture,mLocate;
	private View mZoomControl,mFocusControl,mApertureControl,mLocateControl;
	private ImageView mZoomIns,mZoomDes,mFocusIns,mFocusDes,mApertureIns,mApertureDes;
	//ver cloud
	private ImageView mVerZoomIns, mVerZoomDes, mVerFocusIns, mVerFocusDes, mVerApertureIns, mVerApertureDes;
	private ImageView mVerLocate;
	/**
	 * Holds its own wheels (ver_wv_*), so its confirm reads digits independently of the horizontal
	 * wheels.
	 */
	private PopupWindow mVerLocateWindow;
	
	/**
	 * Each adapter instance is given to both the horizontal and the vertical wheel of the same
	 * digit position.
	 */
	private NumericWheelAdapter adapterL1 = new NumericWheelAdapter(0, 9);
	private NumericWheelAdapter adapterM1 = new NumericWheelAdapter(0, 9);
	private NumericWheelAdapter adapterH = new NumericWheelAdapter(0, 9);
	private WheelView wv_l,wv_m,wv_h;
	private WheelView ver_wv_l,ver_wv_m,ver_wv_h;
	private CloudType mCloudType = CloudType.Hor_Cloud;
	
	public CloudFunPan(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		mAnimRight = AnimationUtils.loadAnimation(context, R.anim.menu_slide_right);
		mAnimLeft = AnimationUtils.loadAnimation(context, R.anim.menu_slide_left);
		// Passing this as the root attaches the inflated layout to this view, so the findViewById
		// calls below search it.
		View view = LayoutInflater.from(context).inflate(R.layout.livepreview_cloud_fun_layout, this);
		mHorCloudView = (View) findViewById(R.id.menu_hor_layout_cloud);
		mVerCloudView = (View) findViewById(R.id.menu_ver_layout_cloud);
		mConfirm = (Button) findViewById(R.id.conform);
		mZoom = (ImageView) findViewById(R.id.menu_hor_ptz_zoom);
		mFocus = (ImageView) findViewById(R.id.menu_hor_ptz_focus);
		mAperture = (ImageView) findViewById(R.id.menu_hor_ptz_aperture);
		mLocate = (ImageView) findViewById(R.id.menu_hor_ptz_locate);
		
		mZoomControl = (View) findViewById(R.id.zoom_control);
		mFocusControl = (View) findViewById(R.id.focus_control);
		mApertureControl = (View) findViewById(R.id.aperture_control);
		mLocateControl = (View) findViewById(R.id.locate_control);
		mZoomIns = (ImageView) findViewById(R.id.zoom_increase);
		mZoomDes = (ImageView) findViewById(R.id.zoom_decrease);
		mFocusIns = (ImageView) findViewById(R.id.focus_increase);
		mFocusDes = (ImageView) findViewById(R.id.focus_decrease);
		mApertureIns = (ImageView) findViewById(R.id.aperture_increase);
		mApertureDes = (ImageView) findViewById(R.id.aperture_decrease);

		mVerZoomIns = (ImageView) findViewById(R.id.cloud_zoom_out_height);
		mVerZoomDes = (ImageView) findViewById(R.id.cloud_zoom_in_height);
		mVerFocusIns = (ImageView) findViewById(R.id.cloud_focus_out_height);
		mVerFocusDes = (ImageView) findViewById(R.id.cloud_focus_in_height);
		mVerApertureIns = (ImageView) findViewById(R.id.cloud_aperture_out_height);
		mVerApertureDes = (ImageView) findViewById(R.id.cloud_aperture_in_height);
		mVerLocate = (ImageView) findViewById(R.id.cloud_point_height);
		
		mConfirm.setOnClickListener(this);
		mZoom.setOnClickListener(this);
		mFocus.setOnClickListener(this);
		mAperture.setOnClickListener(this);
		mLocate.setOnClickListener(this);
		
		mZoomIns.setOnClickListener(this);
		mZoomDes.setOnClickListener(this);
		mFocusIns.setOnClickListener(this);
		mFocusDes.setOnClickListener(this);
		mApertureIns.setOnClickListener(this);
		mApertureDes.setOnClickListener(this);
		
		mVerZoomIns.setOnClickListener(this);
		mVerZoomDes.setOnClickListener(this);
		mVerFocusIns.setOnClickListener(this);
		mVerFocusDes.setOnClickListener(this);
		mVerApertureIns.setOnClickListener(this);
		mVerApertureDes.setOnClickListener(this);
		mVerLocate.setOnClickListener(this);
		
		// Must run after the inflate above, because the horizontal wheels are looked up in that
		// view.
		initNumWheel(view, false);
		setCloudType(mCloudType);
		initVerLocate(context);
		// Raises this view above its siblings in the drawing order.
		findViewById(R.id.menu_hor_cloud_function).bringToFront();
	}
	
	private void initVerLocate(Context context) {
		// Inflated with no parent, because it becomes the content of mVerLocateWindow and not part
		// of this layout.
		View verCloudView = LayoutInflater.from(context).inflate(R.layout.cloud_locate_three_wheel, null);
		verCloudView.setBackgroundResource(R.drawable.verticallivepreview_body_locationbg_h);
		// This button has the same id as mConfirm but gets its own listener, so onClick's conform
		// case only ever handles the horizontal one.
		Button confirnBtn = (Button)verCloudView.findViewById(R.id.conform);
		confirnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.onLocateConfirmClick(getCurrentNum(true));
				}
				
				dismissPopWindow(mVerLocateWindow);
			}
		});
		
		initNumWheel(verCloudView, true);
		mVerLocateWindow = new PopupWindow(verCloudView,getResources().getDimensionPixelOffset(R.dimen.popup_up_locate_width),
				getResources().getDimensionPixelOffset(R.dimen.popup_up_locate_height));
		// A non-null background is what lets setOutsideTouchable and the back key dismiss a
		// PopupWindow on older platform versions.
		mVerLocateWindow.setBackgroundDrawable(new BitmapDrawable());
		mVerLocateWindow.setOutsideTouchable(true);
		mVerLocateWindow.setFocusable(true);
		// Every way the popup closes (confirm, outside touch, configuration change) runs this, so
		// the locate button's highlight is always cleared.
		mVerLocateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mVerLocate.setSelected(false);
			}
		});
	}

	private void initNumWheel(View view,boolean isVertical) {
		// Integer division comes before the subtraction and scaling; for example, a 400-pixel
		// ptz_view_height gives (400/4 - 30) * 0.8 = 56.
		int fontSize = (int) ((mContext.getResources().getDimensionPixelOffset(
		                R.dimen.ptz_view_height)/ 4 -30)*0.8);
		// Both branches look up the same wheel ids, so the flag only decides which field set
		// receives them and which set getCurrentNum later reads.
		if (isVertical){
			ver_wv_l = (WheelView) view.findViewById(R.id.wheel1);
			ver_wv_m = (WheelView) view.findViewById(R.id.wheel10);
			ver_wv_h = (WheelView) view.findViewById(R.id.wheel100);
			
			ver_wv_l.setAdapter(adapterL1);
			ver_wv_m.setAdapter(adapterM1);
			ver_wv_h.setAdapter(adapterH);
			
			ver_wv_l.setCyclic(true);
			ver_wv_m.setCyclic(true);
			ver_wv_h.setCyclic(true);
			
			ver_wv_l.setTextSize(fontSize);
			ver_wv_m.setTextSize(fontSize);
			ver_wv_h.setTextSize(fontSize);
		}else{
			wv_l = (WheelView) view.findViewById(R.id.wheel1);
			wv_m = (WheelView) view.findViewById(R.id.wheel10);
			wv_h = (WheelView) view.findViewById(R.id.wheel100);
			
			wv_l.setAdapter(adapterL1);
			wv_m.setAdapter(adapterM1);
			wv_h.setAdapter(adapterH);
			
			wv_l.setCyclic(true);
			wv_m.setCyclic(true);
			wv_h.setCyclic(true);
			
			wv_l.setTextSize(fontSize);
			wv_m.setTextSize(fontSize);
			wv_h.setTextSize(fontSize);
		}
		
	}

	public void setOnPTZControlClickListener(OnPTZControlClickListener l) {
		this.mListener = l;
	}
	
	public void setCloudType(CloudType type) {
		mCloudType = type;
		if (type == CloudType.Hor_Cloud){
			mHorCloudView.setVisibility(View.VISIBLE);
			mVerCloudView.setVisibility(View.GONE);
			
		}else{
			mHorCloudView.setVisibility(View.GONE);
			mVerCloudView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each horizontal menu id toggles a slide-in panel, each increase or decrease id (in
		// either layout) becomes one PTZCtrlType, and the vertical locate id opens the popup.
		if (mListener != null && v != null){
			switch (v.getId()) {
			case R.id.menu_hor_ptz_zoom:
				setLeftViewVisible(1);
				break;
			case R.id.menu_hor_ptz_focus:
				setLeftViewVisible(2);
				break;
			case R.id.menu_hor_ptz_aperture:
				setLeftViewVisible(3);
				break;
			case R.id.menu_hor_ptz_locate:
				setLeftViewVisible(4);
				break;
			case R.id.zoom_increase:
				mListener.onControlClick(PTZCtrlType.ZOOM_INCREASE);
				break;
			case R.id.zoom_decrease:
				mListener.onControlClick(PTZCtrlType.ZOOM_DECREASE);
				break;
			case R.id.focus_increase:
				mListener.onControlClick(PTZCtrlType.FOCUS_INCREASE);
				break;
			case R.id.focus_decrease:
				mListener.onControlClick(PTZCtrlType.FOCUS_DECREASE);
				break;
			case R.id.aperture_increase:
				mListener.onControlClick(PTZCtrlType.APERTURE_INCREASE);
				break;
			case R.id.aperture_decrease:
				mListener.onControlClick(PTZCtrlType.APRETURE_DECREASE);
				break;
			case R.id.conform:
				mListener.onLocateConfirmClick(getCurrentNum(false));
				break;
			// The vertical "out" buttons map to INCREASE and the "in" buttons to DECREASE.
			case R.id.cloud_zoom_out_height:
				mListener.onControlClick(PTZCtrlType.ZOOM_INCREASE);
				break;
			case R.id.cloud_zoom_in_height:
				mListener.onControlClick(PTZCtrlType.ZOOM_DECREASE);
				break;
			case R.id.cloud_focus_out_height:
				mListener.onControlClick(PTZCtrlType.FOCUS_INCREASE);
				break;
			case R.id.cloud_focus_in_height:
				mListener.onControlClick(PTZCtrlType.FOCUS_DECREASE);
				break;
			case R.id.cloud_aperture_out_height:
				mListener.onControlClick(PTZCtrlType.APERTURE_INCREASE);
				break;
			case R.id.cloud_aperture_in_height:
				mListener.onControlClick(PTZCtrlType.APRETURE_DECREASE);
				break;
			case R.id.cloud_point_height:
				v.setSelected(true);				
				int[] location = new int[2];
				mVerLocate.getLocationOnScreen(location);
				// The x offset puts the popup's right edge at the button's left edge, and y is
				// lifted by half the button height; a button at (500, 300) with height 40 and a
				// popup width of 200 shows the popup at (300, 280).
				mVerLocateWindow.showAtLocation(mVerLocate, 
						Gravity.NO_GRAVITY, location[0] - mVerLocateWindow.getWidth(), 
						location[1] - mVerLocate.getHeight()/2);
				break;

			default:
				break;
			}
		}
	}
	
	private int getCurrentNum(boolean isVertical){
		if (isVertical){
			int l = ver_wv_l.getCurrentItem();
			int m = ver_wv_m.getCurrentItem();
			int h = ver_wv_h.getCurrentItem();
			// Treats the wheels as hundreds, tens and ones digits; with h=1, m=2, l=3 it returns
			// 123. If each wheel's current item stays within 0..9, the result stays within 0..999.
			return l + m*10 + h*100;
		}
				
		int l = wv_l.getCurrentItem();
		int m = wv_m.getCurrentItem();
		int h = wv_h.getCurrentItem();
		return l + m*10 + h*100;
	}
	
	//0 is hide, others show
	private void setLeftViewVisible(int which){
		// The open panel is always hidden first, so each case only decides whether to open the
		// tapped one. With zoom open, tapping focus hides zoom and shows focus, while tapping zoom
		// again hides it and clears mCurrentView, which toggles it off.
		hidePreFun();
		switch (which) {
		case 1:
			if (mCurrentView != null && mCurrentView == mZoom){
				mCurrentView = null;
				break;
			}
			showZoomFun();
			mCurrentView = mZoom;
			break;
		case 2:
			if (mCurrentView != null && mCurrentView == mFocus){
				mCurrentView = null;
				break;
			}
			showFocusFun();
			mCurrentView = mFocus;
			break;
		case 3:
			if (mCurrentView != null && mCurrentView == mAperture){
				mCurrentView = null;
				break;
			}
			showApertureFun();
			mCurrentView = mAperture;
			break;
		case 4:
			if (mCurrentView != null && mCurrentView == mLocate){
				mCurrentView = null;
				break;
			}
			showLocateFun();
			mCurrentView = mLocate;
			break;
			
		// Any other value hides all four control views, after hidePreFun has run, but leaves
		// mCurrentView unchanged.
		default:
			mZoomControl.setVisibility(View.GONE);
			mFocusControl.setVisibility(View.GONE);
			mApertureControl.setVisibility(View.GONE);
			mLocateControl.setVisibility(View.GONE);
		}
	}
    /**
     * Holds whichever of mZoom, mFocus, mAperture or mLocate has its panel open, or null if none
     * is open. hidePreFun and setLeftViewVisible compare it by reference.
     */
    private View mCurrentView;
	private void hidePreFun() {
		if (mCurrentView != null){
			if (mCurrentView == mZoom){
				hideZoomFun();
			}else if (mCurrentView == mFocus){
				hideFocusFun();
			}else if (mCurrentView == mAperture){
				hideApertureFun();
			}else if (mCurrentView == mLocate){
				hideLocateFun();
			}
		}
	}

	private void hideLocateFun() {
		// The two Animation objects are shared by all four panels, so hiding uses the left-slide
		// animation and showing uses the right-slide one.
		mLocateControl.startAnimation(mAnimLeft);
		mLocateControl.setVisibility(View.GONE);
		
		// Only the locate panel has its clickable state toggled; the other hide and show pairs
		// change just visibility and the button's selection.
		mLocateControl.setClickable(false);
		
		mLocate.setSelected(false);
	}

	private void showLocateFun() {
		mLocateControl.startAnimation(mAnimRight);
		mLocateControl.setVisibility(View.VISIBLE);
		
		mLocateControl.setClickable(true);		
		mLocate.setSelected(true);
	}

	private void hideApertureFun() {
		mApertureControl.startAnimation(mAnimLeft);
		mApertureControl.setVisibility(View.GONE);
		
		mAperture.setSelected(false);
	}

	private void showApertureFun() {
		mApertureControl.startAnimation(mAnimRight);
		mApertureControl.setVisibility(View.VISIBLE);
		
		mAperture.setSelected(true);
	}

	private void hideFocusFun() {
		mFocusControl.startAnimation(mAnimLeft);
		mFocusControl.setVisibility(View.GONE);
		
		mFocus.setSelected(false);
	}

	private void showFocusFun() {
		mFocusControl.startAnimation(mAnimRight);
		mFocusControl.setVisibility(View.VISIBLE);
		
		mFocus.setSelected(true);
	}

	private void hideZoomFun() {
		mZoomControl.startAnimation(mAnimLeft);
		mZoomControl.setVisibility(View.GONE);
		
		mZoom.setSelected(false);
	}

	private void showZoomFun() {
		mZoomControl.startAnimation(mAnimRight);
		mZoomControl.setVisibility(View.VISIBLE);
		
		mZoom.setSelected(true);
	}
	
	/**
	 * Closes the popup on a configuration change, because its screen position was computed from
	 * the button's previous location.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dismissPopWindow(mVerLocateWindow);
		mVerLocate.setSelected(false);
	}
	
	/**
	 * Checking isShowing first means dismiss is only called on a window that is actually showing,
	 * so repeated calls do nothing.
	 */
	private void dismissPopWindow(PopupWindow popupWindow) {
		if (popupWindow != null){
			if (popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	}
}
