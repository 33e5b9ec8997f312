/*
 * Base for a sticky-header grid of local files whose subclass must call bindAdapter before
 * onCreate. onCreateView inflates the layout and wires the title, grid, action bar and export
 * popup to this fragment. A tap selects items in edit mode and otherwise opens gotoDetail; a long
 * press only asks GridViewEventListener to flip edit mode. The back key first cancels an open
 * export, then leaves edit mode, and the grid is hidden whenever the adapter is empty.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dahua.common.widget.stickygridheaders.StickyGridHeadersGridView;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.baseclass.BaseImageLoader;
import com.mm.android.direct.intelbrasPad.localFile.adapter.StickyLocalAdapter;
import com.mm.android.direct.intelbrasPad.localFile.task.ExportVideoTask;
import com.mm.android.direct.intelbrasPad.localFile.ui.ExportPopWindow;
import com.mm.android.direct.intelbrasPad.localFile.ui.FileActionBar;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.ArrayList;

public abstract class GridBaseFragment extends BaseFragment implements FileActionBar.OnActionBarClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, StickyLocalAdapter.OnDataSetEmptyChanged,
        AbsListView.OnScrollListener {

    /**
     * Receives the inverse of the current edit mode on a long press, so the listener decides
     * whether setEditMode is called.
     */
    public interface GridViewEventListener {
        void onChangeEditMode(boolean bEdit);
    }

    protected View mRoot;

    protected StickyGridHeadersGridView mGrid;

    protected DeviceManagerTitle mTitle;

    protected FileActionBar mActionBar;

    protected StickyLocalAdapter mAdapter;

    protected ArrayList<String> mInputData;

    protected ArrayList<String> mInputThumbData;

    protected GridViewEventListener mListener;

    /**
     * cancelExportTask dereferences this, so it must be set before the popup can be closed or
     * is_show_popup turned true.
     */
    protected ExportVideoTask mExportTask;

    protected ExportPopWindow mExportPop;
    
    /**
     * Only cleared here; the back handler reads it to cancel the export before anything else.
     */
    protected boolean is_show_popup = false;

    protected void bindAdapter(StickyLocalAdapter adpter) {
        mAdapter = adpter;
        // Registering as the empty listener lets isDataSedEmpty show or hide the grid as data
        // changes.
        mAdapter.setDataSetEmptyListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid, the initial visibility and the action bar state all read mAdapter, so a
        // missing adapter fails early here.
        if (mAdapter == null) {
            throw new RuntimeException("GridLocalFragment should bind Adapter before onCreate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.localfile_grid_fragment, null);
        View titleLayout = mRoot.findViewById(R.id.title_layout);
        // Back handling order: an open export popup is cancelled first, then edit mode is left;
        // only otherwise false is returned so the default back action runs.
        setOnBackKeyLister(new BaseFragment.onKeyDownLister() {
			
			@Override
			public boolean onBackPressed() {
				if(is_show_popup) {
					cancelExportTask();
				}
				else if(getEditMode()) {
					setEditMode(false);
		        }
				else return false;
				return true;
			}
		});

        mExportPop = new ExportPopWindow(getActivity());
        mExportPop.setOnCloseClickListener(new ExportPopWindow.onCloseClickListener() {

            @Override
            public void onCloseClick() {
                cancelExportTask();
            }

        });

        mTitle = new DeviceManagerTitle(titleLayout);
        mTitle.setRightIcon(R.drawable.common_title_edit);
        
        mGrid = (StickyGridHeadersGridView) mRoot.findViewById(R.id.grid);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);
        mGrid.setOnScrollListener(this);
        mGrid.setHeadersIgnorePadding(true);
        // Starts hidden for an empty adapter; later changes arrive through isDataSedEmpty.
        if (mAdapter.getCount() == 0) {
            mGrid.setVisibility(View.GONE);
        }

        mActionBar = (FileActionBar) mRoot.findViewById(R.id.action_bar);
        mActionBar.setActivity(getActivity());
        mActionBar.setOnActionBarClickListener(this);
        // Action buttons are enabled only when the adapter already has a selection.
        mActionBar.setBtnState(mAdapter.isHaveSelected());
        return mRoot;
    }

    protected void cancelExportTask() {
        mExportTask.cancelTask();
        mExportPop.dismiss();
        is_show_popup = false;
    }

    @Override
    public void handleMessege(int cmd,Bundle msg){
    	
    }
    
    @Override
    public void onActionDelete() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Redraws items in case files changed while paused, then sends message 31 with is_port
    	// false to main_fragment.
    	mAdapter.notifyDataSetChanged();
    	sendMsgToActivity(false);
    }

    public void setEditMode(boolean bEdit) {
        // Entering edit mode on an empty adapter is refused; leaving it is always allowed.
        if (mAdapter.getCount() == 0 && bEdit == true) {
            Log.e("GridLocalFragment", "adapter is null");
            return;
        }
        if (null != mActionBar) {
            // The action bar shows only in edit mode, and each switch resets its select-all flag
            // and disables its buttons.
            mActionBar.setVisibility(bEdit ? View.VISIBLE : View.GONE);
            mActionBar.setAllSelectedState(false);
            mActionBar.setBtnState(false);
        }
        
        if (null != mAdapter) {
            mAdapter.setEditMode(bEdit);
            if (bEdit)
                mTitle.setRightIcon(R.drawable.common_title_ok);
            else
            	mTitle.setRightIcon(R.drawable.common_title_edit);
        }
    }

    public boolean getEditMode() {
        if (null == mAdapter) {
            Log.e("GridLocalFragment", "adapter is null");
            return false;
        }
        return mAdapter.getEditMode();
    }

    @Override
    public void onActionShare() {

    }

    @Override
    public void onActionExport() {

    }

    @Override
    public void isDataSedEmpty(boolean isEmpty) {
        if (isEmpty) {
            mGrid.setVisibility(View.GONE);
        } else {
            mGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActionAll() {
        // Flips the bar's stored select-all flag, e.g. false becomes true, which enables the
        // buttons, selects every item and redraws.
        boolean isAllSelected = mActionBar.getAllSelectedState();
        isAllSelected = !isAllSelected;
        mActionBar.setAllSelectedState(isAllSelected);
        mActionBar.setBtnState(isAllSelected);
        mAdapter.changeAllSelect(isAllSelected);
        mAdapter.notifyDataSetChanged();        
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true to consume the press even when no listener is set.
        if (null != mListener) {
            mListener.onChangeEditMode(!getEditMode());
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles one item and recomputes button and select-all state from the
        // adapter.
        if (mAdapter.getEditMode()) {
            mAdapter.changeItemSelect(position);
            mActionBar.setBtnState(mAdapter.isHaveSelected());
            mActionBar.setAllSelectedState(mAdapter.isAllSelected());
        } else {
            // Repeated taps on the same view id are dropped so the detail page opens once.
            if(!(UIUtility.isFastDoubleClick(view.getId())))
            	gotoDetail(position);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling leaves image loading in its current state.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 暂停图片刷新处理
                BaseImageLoader.pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 恢复图片刷新处理
                BaseImageLoader.resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    public void setGridViewEventListener(GridViewEventListener listener) {
        mListener = listener;
    }

    public static void showConfirmAndCancelDialog(Activity act, String msg,
            MyAlertDialog.OnClickListener listener) {
        // Does nothing when act is null; the dialog cannot be cancelled, and its cancel button has
        // no listener.
        if (act != null)
        {
            new MyAlertDialog(act, R.style.myDialogActivity).setTitles(R.string.common_msg_title)
                    .setMessage(msg).setCancelableEx(false)
                    .setPositiveButton(R.string.common_confirm, listener)
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();
        }
    }

    public static void showConfirmDialog(Activity act, String msg,
            MyAlertDialog.OnClickListener listener)
    {
        if (act != null) {
            new MyAlertDialog(act, R.style.myDialogActivity)
                    .setTitles(R.string.common_msg_title).setMessage(msg)
                    .setCancelableEx(false)
                    .setPositiveButton(R.string.common_confirm, listener)
                    .show();
        }
    }

    protected abstract void gotoDetail(int position);
    
    /**
     * Needs a parent fragment; replaces right_fragment in its child manager, adds a back-stack
     * entry, and commitAllowingStateLoss avoids an exception after state is saved.
     */
    public void switchContent(Fragment topage) {
        FragmentTransaction ft = getParentFragment().getChildFragmentManager()
                .beginTransaction();
        ft.replace(R.id.right_fragment, topage);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void sendMsgToActivity(boolean is_port) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_port", is_port);
        sendToActivity(31, bundle,
                R.id.main_fragment);
    }
    

    @Override
    public void onDestroyView() {
            super.onDestroyView();
            // Clears the back handler so it cannot run against a destroyed view.
            setOnBackKeyLister(null);  
    }
}
