/*
 * A tab bar for the live-preview channel list, inflated from multi_channel_list_layout into this
 * RelativeLayout. Clicks on the device-list, channel-collection and view-collection buttons mark
 * that button selected and forward to the activity's ListFragmentManager, which is asked to show
 * the matching content. The mode button flips a picture/list flag and asks the manager to change
 * view mode. The add-device button only notifies an outside OnAddDeviceListener. Callers load data
 * through showDeviceList and drop data and fragments with clearDataAndFragment.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.ArrayList;

public class ListViewWidget extends RelativeLayout implements View.OnClickListener{
   
    private View mRootView;
    private View mAddDeviceBtn;
    private View mModeBtn;
    private View mDeviceListBtn;
    private View mChannelCollectionBtn;
    private View mViewCollectionBtn;
    
    /**
     * Obtained per activity from ListFragmentManager.getInstance. The cast in the constructor
     * means the widget must be inflated with a FragmentActivity context, otherwise construction
     * throws ClassCastException.
     */
    private ListFragmentManager mFragmentManager;
    private OnAddDeviceListener mAddDeviceListener;
    /**
     * Starts false, so the first mode click switches to picture mode.
     */
    private boolean mIsPictureMode;
    
    public ListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        mFragmentManager = ListFragmentManager.getInstance((FragmentActivity) context);
        // Inflating with this as the root attaches the layout to the widget and returns the widget
        // itself, so mRootView is this view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.multi_channel_list_layout, this);
        initViewElement();
    }
    
    public void setOnAddDeviceListener(OnAddDeviceListener listener) {
        mAddDeviceListener = listener;
    }
    

    private void initViewElement() {
        mAddDeviceBtn = mRootView.findViewById(R.id.livepreview_adddevice_btn);
        mAddDeviceBtn.setOnClickListener(this);
        mDeviceListBtn = mRootView.findViewById(R.id.livepreview_devicelist_btn);
        mDeviceListBtn.setOnClickListener(this);
        mChannelCollectionBtn = mRootView.findViewById(R.id.livepreview_channelcollection_btn);
        mChannelCollectionBtn.setOnClickListener(this);
        mViewCollectionBtn = mRootView.findViewById(R.id.livepreview_viewcollection_btn);
        mViewCollectionBtn.setOnClickListener(this);
        
        mModeBtn = mRootView.findViewById(R.id.livepreview_mode_btn);
        mModeBtn.setOnClickListener(this);
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
    

    /**
     * Marks the device-list tab and passes openList to the manager's data source, then requests
     * the device list. initDataSource runs before onDeviceListClick, so the manager already has
     * openList when the list is requested.
     */
    public void showDeviceList(ArrayList<Integer> openList) {
        setSelect(mDeviceListBtn);
        mFragmentManager.initDataSource(openList);
        mFragmentManager.onDeviceListClick();
    }
    
    public void clearDataAndFragment(){
        mFragmentManager.clearDataSource();
        mFragmentManager.removeAllFragment();
    }
    
    
    @Override
    public void onClick(View v) {
        // When UIUtility.isFastDoubleClick reports a fast double click for this view id, the click
        // is dropped before any handling.
        if (UIUtility.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.livepreview_adddevice_btn:
                onAddDeviceClick();
                break;
            case R.id.livepreview_devicelist_btn:
                setSelect(v);
                mFragmentManager.onDeviceListClick();
                break;
            case R.id.livepreview_channelcollection_btn:
                setSelect(v);
                mFragmentManager.onChannelCollectionClick();
                break;
            case R.id.livepreview_viewcollection_btn:
                setSelect(v);
                mFragmentManager.onViewCollectionClick();
                break;
            case R.id.livepreview_mode_btn:
                onModeClick();
                break;
            default:
                break; 
        }
    }

    /**
     * Keeps the three content tabs mutually exclusive: all three are cleared, then only v is
     * selected. The add-device and mode buttons are never marked by this.
     */
    private void setSelect(View v) {
        mDeviceListBtn.setSelected(false);
        mChannelCollectionBtn.setSelected(false);
        mViewCollectionBtn.setSelected(false);
        v.setSelected(true);
    }
    
    private void onModeClick() {
        // The flag is flipped before the drawable is chosen, so the background follows the new
        // mode: true shows cameralist_modelist and false shows cameralist_modepicture.
        mIsPictureMode = !mIsPictureMode;
        if (mIsPictureMode) {
            mModeBtn.setBackgroundResource(R.drawable.cameralist_modelist);
        }else {
            mModeBtn.setBackgroundResource(R.drawable.cameralist_modepicture);
        }
        mFragmentManager.changeViewMode();
    }
    
    private void onAddDeviceClick() {
        // With no listener registered the click does nothing.
        if (null != mAddDeviceListener) {
            mAddDeviceListener.onAddDevice();
        }
    }
    
    public interface OnAddDeviceListener {
        public void onAddDevice();
    }

}
