/*
 * Shows local videos in a grid and acts on the selected ones: delete, export and share. It mirrors
 * the photo grid. A static factory injects the video and thumbnail lists, onCreate restores them
 * and binds a sticky video adapter, and the column count follows the screen shape, with 2 in
 * portrait and 4 in landscape. Tapping a video opens a playback review fragment for that single
 * file. Export runs an ExportVideoTask with this fragment as its listener; the task drives the
 * progress popup and the counts are reported in a toast when it finishes.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.localFile.adapter.StickyVideoAdapter;
import com.mm.android.direct.intelbrasPad.localFile.task.ExportVideoTask;
import com.mm.android.direct.intelbrasPad.utility.TimeUtils;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;

import java.util.ArrayList;

/**
 * 视频
 */
public class LocalFileVideoFragment extends GridBaseFragment implements ExportVideoTask.ExportListener{
    /**
     * Set by each createInstance call; onActivityCreated attaches its edit-mode listener to
     * whatever this holds.
     */
    private static LocalFileVideoFragment fragment = null;
    public static LocalFileVideoFragment createInstance(Context context, ArrayList<String> data, ArrayList<String> thumbData, GridViewEventListener listener) {
    	fragment = new LocalFileVideoFragment();
    	fragment.mInputData = data;
    	fragment.mInputThumbData = thumbData;
    	fragment.setGridViewEventListener(listener);
        return fragment;
    }
    
    private boolean is_port = false; //是竖屏
    
    public static LocalFileVideoFragment createInstance(Context context, ArrayList<String> data, ArrayList<String> thumbData) {
    	fragment = new LocalFileVideoFragment();
    	fragment.mInputData = data;
    	fragment.mInputThumbData = thumbData;
        return fragment;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved lists are used only when createInstance injected none; the keys match
        // onSaveInstanceState.
        if (mInputData == null && savedInstanceState != null) {
            mInputData = savedInstanceState.getStringArrayList("input");
            mInputThumbData = savedInstanceState.getStringArrayList("inputThumb");
        }
        // Unlike the photo grid, there is no refresh flag. The adapter is bound before
        // super.onCreate, and only when both lists and the activity exist.
        if(mInputData != null && mInputThumbData != null && getActivity() != null){
            bindAdapter(new StickyVideoAdapter(getActivity(), mInputData, mInputThumbData));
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
        // Height greater than width gives 2 columns and portrait; otherwise 4. is_port is passed
        // on to the playback fragment.
        if(getActivity().getWindowManager().getDefaultDisplay().getHeight() > getActivity().getWindowManager().getDefaultDisplay().getWidth()){
        	mGrid.setNumColumns(2);
        	is_port = true;
        }else{
        	is_port = false;
        	mGrid.setNumColumns(4);
        }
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

    private void initTitle() {
        mTitle.setLeftVisibility(View.GONE);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleClickListener() {
            
            @Override
            public void onClick(View v) {
                boolean isEdit = getEditMode();
                setEditMode(!isEdit);
            }
        });
        mTitle.setRightExVisibility(View.GONE);
        
        String[] mPushTypeArray = getResources().getStringArray(R.array.push_display_type);
        // Index 0 of push_display_type is the video title.
        mTitle.setTitleText(mPushTypeArray[0]);
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mGrid.setNumColumns(2);
            is_port = true;
        } else {
        	is_port = false;
        	mGrid.setNumColumns(4);
        }
    }
    

    @Override
    protected void gotoDetail(int position) {
        // The tapped position is checked against LocalFileManager's video list, so an empty list
        // or a position outside 0 to size-1 opens nothing.
        ArrayList<String> videos = LocalFileManager.get(getActivity()).getVideoPaths();
        
        if (videos == null || videos.size() == 0 || position < 0 || position >= videos.size()) {
            return;
        } else {
            String name = "";
            
            name = videos.get(position);
            FilePlayBackVo vo = new FilePlayBackVo();
            vo.setFilePath(name);

            // The playback fragment reads path, vo and is_port from this bundle. name is the date
            // that TimeUtils derives from the adapter's path for the same position.
            Bundle b = new Bundle();
            b.putBoolean("is_port", is_port);
            b.putSerializable("vo", vo);
            b.putString("path", name);
            b.putString("name",TimeUtils.getDateFromPath(mAdapter.getItemPath(position)));
            // This local fragment hides the static field, which stays unchanged.
            LocalFileVideoReviewFragment fragment = LocalFileVideoReviewFragment.createInstance(b);
            switchContent(fragment);
        }
    }


    @Override
    public boolean onActionJudge() {
        ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedVideos(mAdapter.getSelectSet());
        if (urls == null || urls.size() == 0) {
           return false;
        }
        return true;
    }

    @Override
    public void onActionDelete() {
        // Only video paths are deleted; no thumbnail list is read, unlike photo deletion.
        ArrayList<String> urls = LocalFileManager.get(getActivity()).getSelectedVideos(mAdapter.getSelectSet());
        if (urls == null || urls.size() == 0) {
            return;
        }
        LocalFileManager.get(getActivity()).deleteVideos(urls);
        // The selection is cleared and the grid redrawn before edit mode is left.
        mAdapter.changeAllSelect(false);
        mAdapter.notifyDataSetChanged();
        if (getEditMode()) {
            setEditMode(false);
        }
    }

    @Override
    public void onActionExport() {
        ArrayList<String> paths = LocalFileManager.get(getActivity()).getSelectedVideos(mAdapter.getSelectSet());
        if (paths == null || paths.size() == 0) {
            return;
        }
        String file_path = null;
        if(OEMConfig.instance().getIsOSVersion().equals("false")){
           file_path = LocalFileManager.MP4_PATH;
        }else{
            file_path = LocalFileManager.MP4_PATH;
        }
        // A new task is built for each export with the selected paths, the MP4 target folder and
        // this fragment as listener. The progress popup is shown centered over this view, and
        // is_show_popup marks it open until onExportResult.
        mExportTask = null;
        mExportTask = new ExportVideoTask(paths, file_path, this);
        mExportTask.execute();
        mExportPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        is_show_popup = true;
        
    }

    @Override
    public void onActionShare() {
        // 分享视频
        ArrayList<Uri> list = new ArrayList<Uri>();
        ArrayList<String> paths = LocalFileManager.get(getActivity()).getSelectedVideos(mAdapter.getSelectSet());
        if (paths == null || paths.size() == 0) {
            return;
        }
        for (String path : paths) {
            Uri uri = Uri.parse("file://" + path);
            list.add(uri);
        }
        // Each selected path becomes a file URI, and all of them are sent as one multi-item video
        // share.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        emailIntent.setType("video/*");
        // Started for a result with request code 113 from the parent, whose onActivityResult
        // leaves edit mode. Unlike the photo share, edit mode is not left here.
        getParentFragment().startActivityForResult(emailIntent, 113);
    }

    @Override
    public void handleMessege(int eventId, Bundle bundle) {
        switch (eventId) {
        default:
            break;
        }
    }
    
    /**
     * Forwards each progress report unchanged to the export popup.
     */
    public void onExportProgress(float percent, int total, int success, int fail) {
        mExportPop.update(percent, total, success, fail);
    }

    @Override
    public void onExportResult(int result, int total, int success) {
        String formateReslut = "";
        
        String msg = getString(R.string.mp4_convert_result);
        // The result text fills placeholder $1$ with total and $2$ with success; e.g. total 5 and
        // success 3 put 5 and 3 in those places.
        formateReslut = msg.replace("$1$", total + "");
        formateReslut = formateReslut.replace("$2$", success + "");
        switch (result) {
        // Result 1 appends the SD-card-full message; other results add nothing.
        case 1:
            // SD卡已满
            formateReslut += "," + getResources().getString(R.string.common_msg_sdcard_full);
            break;
        default:
            break;
        }
        // Edit mode is left, the toast shown and the popup dismissed, which ends the state set in
        // onActionExport.
        if (getEditMode()) {
            setEditMode(false);
        }
        showToast(formateReslut);
        mExportPop.dismiss();
        is_show_popup = false;
    }
}
