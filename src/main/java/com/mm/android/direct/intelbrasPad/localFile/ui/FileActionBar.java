/*
 * Action bar of share, delete, export and select-all buttons for local files, which forwards taps
 * to an OnActionBarClickListener. Delete goes through a confirmation popup: the listener's
 * onActionJudge decides whether it opens. The popup is placed centred above the delete button at
 * the bar's top edge, and MainActivity's dimmed background is shown with it and hidden when it
 * closes. Only the popup's confirm button calls onActionDelete. After a configuration change, a
 * showing popup is placed again.
 */
package com.mm.android.direct.intelbrasPad.localFile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.R;

public class FileActionBar extends LinearLayout implements View.OnClickListener{
	
    /**
     * These are item keys for setItemVisibility, not view ids.
     */
    public static final int SHARE = 0;
    public static final int DLELTE = 1;
    public static final int EXPORT = 2;
    public static final int ALL = 3;
	private Context mContext = null;
	private ImageView mShare = null;
	private ImageView mDelete = null;
	private ImageView mExport = null;
	private ImageView mSelectAll = null;
	private View mShareLy = null;
	private View mDeleteLy = null;
	private View mExportLy = null;
	private View mSelectAllLy = null;
	private Activity mActivity = null;
	private OnActionBarClickListener mListener = null;
	private PopupWindow mPopDeleteView;
	private View mMainView;
	
	public FileActionBar(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		mContext = context;
		mMainView = LayoutInflater.from(context).inflate(R.layout.localfile_action_bar, this);
		// Must run before mDelete gets its click listener below, because this is where mDelete is
		// assigned.
		initDeleteView();
		mShare = (ImageView) findViewById(R.id.share);
		mExport = (ImageView) findViewById(R.id.export);
		mSelectAll = (ImageView) findViewById(R.id.all);
		mShareLy = findViewById(R.id.share_ly);
		mDeleteLy = findViewById(R.id.delete_ly);
		mExportLy = findViewById(R.id.export_ly);
		mSelectAllLy = findViewById(R.id.all_ly);
		
		mShare.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mExport.setOnClickListener(this);
		mSelectAll.setOnClickListener(this);
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	private void initDeleteView(){
       mDelete = (ImageView) findViewById(R.id.delete);
        View deleteView = View.inflate(mContext, R.layout.popup_localfile_delete_layout, null);
        int popWidth = getResources().getDimensionPixelOffset(R.dimen.popup_up_localfile_delete_width);
        int popHeight = getResources().getDimensionPixelOffset(R.dimen.popup_up_localfile_delete_height);
        // A fixed size from dimensions lets showAsPullUp use getWidth and getHeight before the
        // popup has been shown.
        mPopDeleteView = new PopupWindow(deleteView, popWidth, popHeight);
        mPopDeleteView.setBackgroundDrawable(new BitmapDrawable());
        mPopDeleteView.setOutsideTouchable(false);
        //设置了这个菜单才可以点击
        mPopDeleteView.setFocusable(true);
        mPopDeleteView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	 // Hides the dimmed background however the popup closes, whether by confirm, back
            	 // key or the re-placement after a configuration change.
            	 MainActivity.getInstance().hindPopBg();
            }
        });
       
        Button delete_bt = (Button) deleteView.findViewById(R.id.localfile_delete_bt);
        delete_bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
		          if(mListener != null){
		                	// The popup is closed before the delete callback runs.
		                	dismissPopWindow(mPopDeleteView);
		                    mListener.onActionDelete();
		                }
			}
        	
        });
	}

	@Override
	public void onClick(View v) {
		
		// With no listener set, taps do nothing.
		if(mListener != null && v != null){
			switch (v.getId()) {
			case R.id.share:
				mListener.onActionShare();
				break;
			case R.id.delete:
				// If the listener returns false, the confirmation popup is not opened.
				if(mListener.onActionJudge()){
					// Half the popup width to the left centres it on the button; -4 raises it a
					// further 4 px.
					showAsPullUp(mPopDeleteView,mDelete, mMainView,-mPopDeleteView.getWidth() / 2, - 4);
				}
				break;
			case R.id.export:
				mListener.onActionExport();
				break;
			case R.id.all:
				mListener.onActionAll();
				break;
			}
		}
	}
	
	/**
	 * The select-all state is kept as the button's selected flag, set through setAllSelectedState.
	 */
	public boolean getAllSelectedState(){
		return mSelectAll.isSelected();
	}
	
	public void setItemVisibility(int id,int visibility){
		
		switch (id) {
		case SHARE:
			mShareLy.setVisibility(visibility);
			break;
		case DLELTE:
			mDeleteLy.setVisibility(visibility);
			break;
		case EXPORT:
			mExportLy.setVisibility(visibility);
			break;
		case ALL:
			mSelectAllLy.setVisibility(visibility);
			break;

		default:
			break;
		}
	}
	
	public void setOnActionBarClickListener(OnActionBarClickListener listener){
		mListener = listener;
	}
	
	public void setAllSelectedState(boolean b){
		mSelectAll.setSelected(b);
	}
	
	/**
	 * Disabled buttons are drawn at alpha 0x21 out of 0xff (about 13%), and enabled ones fully
	 * opaque.
	 */
	public void setBtnState(boolean b){
    	mDelete.setEnabled(b);
		mExport.setEnabled(b);
		mShare.setEnabled(b);
    	
    	if(b){
    		mDelete.setAlpha(0xff);
    		mExport.setAlpha(0xff);
    		mShare.setAlpha(0xff);
    	}else{
    		mDelete.setAlpha(0x21);
    		mExport.setAlpha(0x21);
    		mShare.setAlpha(0x21);
    	}
    }
	
	/**
	 * showAsPullUp 依附在指定view的中心位置 向上弹出
	 *
	 * @param popupWindow 要显示的popupwindow
	 * @param viewX    水平方向依附view
	 * @param viewY    垂直方向依附view
	 * @param xoff     x位置调整
	 * @param yoff     y 位置调整
	 */
	private void showAsPullUp(PopupWindow popupWindow, View viewX, View viewY, int xoff, int yoff) {
	    int anchorCenter[] = new int[2];
	    int[] locationX = new int[2];
	    viewX.getLocationOnScreen(locationX);
	    int[] locationY = new int[2];
	    viewY.getLocationOnScreen(locationY);
	    // E.g. a delete button at x=300 with width 60 gives centre 330. With a popup 200 wide and
	    // 120 high and the bar top at y=700, the call below puts it at (230, 576).
	    anchorCenter[0] = locationX[0] + viewX.getWidth() / 2;
	    anchorCenter[1] = locationY[1];
	    popupWindow.showAtLocation(viewX, Gravity.NO_GRAVITY, anchorCenter[0] + xoff, anchorCenter[1] - popupWindow.getHeight() + yoff);
	    MainActivity.instance.showPopBg();
	}

    /**
     * 取消正在显示的popupwindow
     * @param popupWindow
     */
    private void dismissPopWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// After 200 ms, a showing popup is dismissed and shown again at positions re-read from the
    	// views. Its dismiss hides the dimmed background, and showAsPullUp shows it again.
    	new Handler().postDelayed(new Runnable() {
			public void run() {
				if(mPopDeleteView.isShowing()){
					dismissPopWindow(mPopDeleteView);
					showAsPullUp(mPopDeleteView,mDelete, mMainView,-mPopDeleteView.getWidth() / 2, - 4);
				}
			}
		},200);

    }
	
	public interface OnActionBarClickListener{
		
		public void onActionShare();
		public boolean onActionJudge();
		public void onActionDelete();
		public void onActionExport();
		public void onActionAll();
	}
}
