/*
 * Shows local photos in a grid and acts on the ones the user selects. A static factory fills the
 * photo and thumbnail path lists, onCreate restores them after recreation and binds a sticky photo
 * adapter, and onActivityCreated sets up the title and a column count from the screen shape.
 * Tapping a photo opens a review fragment over the photos of the same group, starting at the
 * tapped one. Delete and share read the selection through the shared LocalFileManager and then
 * leave edit mode. The static field fragment and the static refresh flag are shared by every
 * instance.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.localFile.adapter.StickyPhotoAdapter;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;

import java.util.ArrayList;

/**
 * 本地图片
 */
public class LocalFilePicFragment extends GridBaseFragment {
    /**
     * Set by each createInstance call to the instance it builds; onActivityCreated attaches its
     * edit-mode listener to whatever this holds.
     */
    private static LocalFilePicFragment fragment = null;
    /**
     * Set from outside; the next onCreate of any instance reloads photo data once and resets it to
     * false.
     */
    public static boolean mIsNeedRefresh = false;
    private boolean is_port = false; //是否竖屏
   
    public static LocalFilePicFragment createInstance(Context context, ArrayList<String> data, ArrayList<String> thumbData) {
    	fragment = new LocalFilePicFragment();
    	fragment.mInputData = data;
    	fragment.mInputThumbData = thumbData;
        return fragment;
    }
    
    //增加一个回调地监听接口
    public static LocalFilePicFragment createInstance(Context context, ArrayList<String> data, ArrayList<String> thumbData, GridViewEventListener listener) {
    	fragment = new LocalFilePicFragment();
    	fragment.mInputData = data;
    	fragment.mInputThumbData = thumbData;
    	fragment.setGridViewEventListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lists injected by createInstance take priority; saved lists are read only when none were
        // set, using the keys written in onSaveInstanceState.
        if (mInputData == null && savedInstanceState != null) {
            mInputData = savedInstanceState.getStringArrayList("input");
            mInputThumbData = savedInstanceState.getStringArrayList("inputThumb");
        }
        if (mIsNeedRefresh) {
            LocalFileManager.get(getActivity()).updatePhotoData();
            mIsNeedRefresh = false;
        }
        
        // The adapter is bound only when both lists and the activity are present, and this happens
        // before super.onCreate runs.
        if(mInputData != null && mInputThumbData != null && getActivity() != null){
        	 bindAdapter(new StickyPhotoAdapter(getActivity(), mInputData, mInputThumbData));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("input", mInputData);
        outState.putStringArrayList("inputThumb", mInputThumbData);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        mActionBar.setItemVisibility(0, View.VISIBLE);
        mActionBar.setItemVisibility(2, View.GONE);
        // Height greater than width picks 4 columns and marks portrait; a square screen counts as
        // landscape with 6. is_port is later passed on to the review fragment.
        if(getActivity().getWindowManager().getDefaultDisplay().getHeight() > getActivity().getWindowManager().getDefaultDisplay().getWidth()){
        	mGrid.setNumColumns(4);
        	is_port = true;
        }else{
        	is_port = false;
        	mGrid.setNumColumns(6);
        }
        // The listener forwards edit-mode changes to this fragment's setEditMode, and it is set on
        // the instance held in the static field.
        if(fragment != null){
	        //在这里写入回调函数
	        fragment.setGridViewEventListener(new GridViewEventListener() {
				
				@Override
				public void onChangeEditMode(boolean isEdit) {
					setEditMode(isEdit);
				}
			});
        }
    }
   
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the same 4 or 6 column rule as onActivityCreated, but uses the reported
        // orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mGrid.setNumColumns(4);
            is_port = true;
        } else {
        	is_port = false;
        	 mGrid.setNumColumns(6);
        }
    }
    
    @Override
    protected void gotoDetail(int position) {
        //设置查看模式
        LocalFilePicReviewFragment f = new LocalFilePicReviewFragment();
        // The review list holds the photos of the group that getPathDate reports for this
        // position. For example, group [a, b, c] with tapped path b gives index 1, so the review
        // opens on b with title 2/3. If the path is not in that list, index is -1 and nothing
        // opens.
        String filePath = LocalFileManager.get(getActivity()).getPhotoPath(position);
         ArrayList<String> selectPath = LocalFileManager.get(getActivity()).getPhotoSelectPaths(mAdapter.getPathDate(position));
        int index = getIndex(filePath,selectPath);
       if(index >= 0){
           Bundle b = new Bundle();
           b.putStringArrayList("paths", selectPath);
           b.putInt("index", index);
           b.putBoolean("is_port", is_port);
           f.setArguments(b);
           switchContent(f);
       }
    }
    
    /**
     * Linear search that returns the first matching index, or -1. path must not be null, since
     * equals is called on it.
     */
    private int getIndex(String path,ArrayList<String> selectPath){
    	int index = -1;
    	 for(int i = 0;i < selectPath.size();i++){
    		String temp =  selectPath.get(i);
    		if(path.equals(temp)){
    			index = i;
    			break;
    		}
    	}
    		
    	return index;
    }

    @Override
    public boolean onActionJudge() {
        // True only when the selection maps to at least one photo path.
        ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedPhotos(mAdapter.getSelectSet());
        if (urls == null || urls.size() == 0) {
           return false;
        }
        return true;
    }

    @Override
    public void onActionDelete() {
        // Both path lists are read from the selection before anything is deleted; an empty
        // selection returns with nothing changed.
        ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedPhotos(mAdapter.getSelectSet());
        ArrayList<String> thumbUrls = LocalFileManager.get(getActivity()).getSelectedPhotoThumbs(mAdapter.getSelectSet());
        if (urls == null || urls.size() == 0) {
            return;
        }
        LocalFileManager.get(getActivity()).deletePhotos(urls, thumbUrls);
        // After deleting, the selection is cleared and the grid redrawn, then edit mode is left.
        mAdapter.changeAllSelect(false);
        mAdapter.notifyDataSetChanged();
        if (getEditMode()) {
            setEditMode(false);
        }
    }

    
    @Override
    public void onActionShare() {
        // 点击此处进行图片分享
        ArrayList<Uri> list = new ArrayList<Uri>();
        ArrayList<String> paths = LocalFileManager.get(getActivity()).getSelectedPhotos(mAdapter.getSelectSet());
        if (paths == null || paths.size() == 0) {
            return;
        }
        for (String path : paths) {
            Uri uri = Uri.parse("file://" + path);
            list.add(uri);
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        emailIntent.setType("image/*");
        //调用系统界面分享
        startActivity(emailIntent);
        // Edit mode is left right after the share screen is started, without waiting for a result.
        if (getEditMode()) {
            setEditMode(false);
        }
    }

    @Override
    public void handleMessege(int eventId, Bundle bundle) {

    }

    private void initTitle() {
        mTitle.setLeftVisibility(View.GONE);
        mTitle.setRightVisibility(View.VISIBLE);
        // The right title button toggles edit mode.
        mTitle.setRightListener(new TitleClickListener() {
            
            @Override
            public void onClick(View v) {
                boolean isEdit = getEditMode();
                setEditMode(!isEdit);
            }
        });
        mTitle.setRightExVisibility(View.GONE);
        
        String[] mPushTypeArray = getResources().getStringArray(R.array.push_display_type);
        // Index 1 of push_display_type is the photo title; the video screens use index 0.
        mTitle.setTitleText(mPushTypeArray[1]);
    }
}
