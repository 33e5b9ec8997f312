/*
 * Hosts the local-files screen, which has a left list with video and picture entries and a right
 * pane that shows one of two child fragments. On creation it loads path lists from the shared
 * LocalFileManager, builds the video and picture list fragments from them, wires the entry buttons
 * and shows the video list first. When the photo lists are empty they are scanned in a background
 * QueryFilesTask, whose callback refreshes the photo fields and opens the picture pane if the user
 * has already asked for it. Switches between portrait and landscape arrive through handleMessege,
 * and a static instance field points to the resumed fragment.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.localFile.task.QueryFilesTask;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.ArrayList;

public class LocalFileFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Each entry exists twice, as an _l view and a _p view, and both copies are always given the
	 * same selected state.
	 */
	private View mVideoBtn_l,mVideoBtn_p;
	private View mPicBtn_l,mPicBtn_p;
	/**
	 * Built once in initDate and swapped into the right pane by switchContent.
	 */
	private Fragment videoFragment;
	private Fragment picFragment;
	private ArrayList<String> mVideos;
	private ArrayList<String> mPhotos;
	private ArrayList<String> mPhotoThumbs;
	private ArrayList<String> mThumbs;
	/**
	 * Set by the picture button and read by the photo query callback, so a scan that finishes
	 * after the tap still opens the picture pane.
	 */
	private boolean mNeedGoPhoto=false;//是否需要跳转到图片视图
	private boolean mIsQueryData=false;

	private View diliver;
	private View left_listview;
	private View right_fragment;
	private ImageView shadow;
	
	/**
	 * Set to this fragment on resume when empty, and cleared on destroy.
	 */
	public static LocalFileFragment instance = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localfile_fragment_layout, container, false);
		initDate();
		initViewElement(view);
		// Must run after initDate, because videoFragment is null until then; the video list comes
		// first to match the preselected video buttons.
		switchContent(videoFragment);
		return view;
	}
	private void initDate(){
		mThumbs=LocalFileManager.get(getActivity()).getVideoThumbPaths();
		mVideos=LocalFileManager.get(getActivity()).getVideoPicPaths();
		// The video lists are rescanned synchronously on this thread when either list is null or
		// no thumbnails are listed, and then both fields are read again from the manager.
		if(mThumbs==null||mVideos==null||mThumbs.size()==0){
			LocalFileManager.get(getActivity()).updateVideoData();
			mThumbs=LocalFileManager.get(getActivity()).getVideoThumbPaths();
			mVideos=LocalFileManager.get(getActivity()).getVideoPicPaths();
		}
		
		mPhotos=LocalFileManager.get(getActivity()).getPhotoPaths();
		mPhotoThumbs=LocalFileManager.get(getActivity()).getPhotoThumbsPath();
		// Any null or empty photo list starts the background scan, but the picture fragment below
		// is still created right away from the lists as they are now.
		if(mPhotos==null||mPhotoThumbs==null||mPhotos.size()==0||mPhotoThumbs.size()==0){
			//数据查询方法为耗时操作，放在线程中
			QueryFilesTask task=new QueryFilesTask(LocalFileManager.get(getActivity()),"photo", new QueryFilesTask.OnFilePathsUpdated() {
				
				@Override
				public void onFilePathUpdated() {
					// Reloads the photo fields from the manager and switches to the picture pane
					// only if the picture tab was chosen while the scan ran.
					mIsQueryData=false;
					mPhotos=LocalFileManager.get(getActivity()).getPhotoPaths();
					mPhotoThumbs=LocalFileManager.get(getActivity()).getPhotoThumbsPath();
					if(mNeedGoPhoto)
					switchContent(picFragment);
				}
			});
			task.execute();
		}
		// Both child fragments are created here, before either of them is shown.
		videoFragment=LocalFileVideoFragment.createInstance(getActivity(), mVideos,mThumbs);
		picFragment=LocalFilePicFragment.createInstance(getActivity(), mPhotos,mPhotoThumbs);
		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		if(instance == null)
			instance = this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(instance != null){
			instance = null;
		}
		
		System.gc();
	}
	private void initViewElement(View view){
		initTitle();
		diliver = view.findViewById(R.id.diliver);
		shadow = (ImageView) view.findViewById(R.id.shadow);
		right_fragment = view.findViewById(R.id.right_fragment_ly);
		left_listview = view.findViewById(R.id.left_list_ly_l);
		mVideoBtn_l =view.findViewById(R.id.localfile_video_btn_l);
		mVideoBtn_p =view.findViewById(R.id.localfile_video_btn_p);
		// Each entry view holds a description text, an icon and an arrow, and the arrow is hidden
		// on every copy.
		TextView videoTextView_l = (TextView)mVideoBtn_l.findViewById(R.id.device_item_desc);
		ImageView videoImageView_l = (ImageView)mVideoBtn_l.findViewById(R.id.device_icon);
		TextView videoTextView_p = (TextView)mVideoBtn_p.findViewById(R.id.device_item_desc);
		ImageView videoImageView_p = (ImageView)mVideoBtn_p.findViewById(R.id.device_icon);
		mVideoBtn_l.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		mVideoBtn_p.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		
		// Index 0 of push_display_type labels the video entries and index 1 labels the picture
		// entries.
		String[] mPushTypeArray = getResources().getStringArray(R.array.push_display_type);
		videoTextView_l.setText(mPushTypeArray[0]);
		videoImageView_l.setBackgroundResource(R.drawable.localfile_body_video);
		videoTextView_p.setText(mPushTypeArray[0]);
		videoImageView_p.setBackgroundResource(R.drawable.localfile_body_video);
		
		mPicBtn_l =view.findViewById(R.id.localfile_pic_btn_l);
		mPicBtn_p =view.findViewById(R.id.localfile_pic_btn_p);
		TextView picTextView_l = (TextView)mPicBtn_l.findViewById(R.id.device_item_desc);
		ImageView picImageView_l = (ImageView)mPicBtn_l.findViewById(R.id.device_icon);
		TextView picTextView_p = (TextView)mPicBtn_p.findViewById(R.id.device_item_desc);
		ImageView picImageView_p = (ImageView)mPicBtn_p.findViewById(R.id.device_icon);
		mPicBtn_l.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		mPicBtn_p.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		
		picTextView_l.setText(mPushTypeArray[1]);
		picImageView_l.setBackgroundResource(R.drawable.localfile_body_pic);
		picTextView_p.setText(mPushTypeArray[1]);
		picImageView_p.setBackgroundResource(R.drawable.localfile_body_pic);
		
		mVideoBtn_l.setOnClickListener(this);
		mVideoBtn_p.setOnClickListener(this);
		mPicBtn_l.setOnClickListener(this);
		mPicBtn_p.setOnClickListener(this);
		// Video starts selected, in line with onCreateView showing the video fragment first.
		mPicBtn_l.setSelected(false);
		mPicBtn_p.setSelected(false);
		mVideoBtn_l.setSelected(true);
		mVideoBtn_p.setSelected(true);
	}
	/**
	 * Works on the activity's shared title bar rather than this fragment's view: it hides both
	 * right-hand icons and sets the local files title.
	 */
	private void initTitle(){
		View titleLayout=getActivity().findViewById(R.id.title_layout);
		
		ImageView titleRight = (ImageView)titleLayout.findViewById(R.id.title_right);
		titleRight.setVisibility(View.GONE);
		
		ImageView titleLeftEx = (ImageView)titleLayout.findViewById(R.id.title_right_ex);
		titleLeftEx.setVisibility(View.GONE);
		
		TextView title = (TextView)titleLayout.findViewById(R.id.title_center);
		title.setText(R.string.fun_local_files);
	}
	
	
	/**
	 * Any open player or picture review is closed first through goBack on its static instance, and
	 * then the right pane's content is replaced. commitAllowingStateLoss lets the swap go through
	 * even when the async photo callback calls it after state was saved.
	 */
	private void switchContent(Fragment fragment) {
		if(LocalFilePlayBaseFragment.instance != null){
			LocalFilePlayBaseFragment.instance.goBack();
		}
		if(LocalFilePicReviewFragment.instance != null){
			LocalFilePicReviewFragment.instance.goBack();
		}
		FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment,fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void handleMessege(int evenID, Bundle args) {
		
		if(args != null){
			// Only event 31 with a non-null bundle is handled, and its is_port flag picks the
			// layout.
			if(evenID == 31 ){
				boolean is_port = args.getBoolean("is_port");
				onLayoutChange(is_port);
			}
		}
	}

	private void onLayoutChange(boolean is_port) {
		// Portrait hides the left list and the divider, shows the shadow, and lets the right pane
		// fill the parent with a 100 pixel left margin.
		if(is_port){
			diliver.setVisibility(View.GONE);
			shadow.setVisibility(View.VISIBLE);
			left_listview.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(100, 0, 0, 0);
			right_fragment.setLayoutParams(params);
		}else{
			// Landscape gives both children zero width with weights 1 and 2, so the list takes one
			// third of the shared space and the pane takes two thirds.
			diliver.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.GONE);
			left_listview.setVisibility(View.VISIBLE);
			left_listview.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			right_fragment.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,2));
		}
	}
	@Override
	public void onClick(View v) {
		// Clicks that UIUtility.isFastDoubleClick flags for this view id are dropped.
		if(!UIUtility.isFastDoubleClick(v.getId())){
			switch (v.getId()) {
			case R.id.localfile_video_btn_l:
			case R.id.localfile_video_btn_p:
				mPicBtn_l.setSelected(false);
				mPicBtn_p.setSelected(false);
				mVideoBtn_l.setSelected(true);
				mVideoBtn_p.setSelected(true);
				// Cleared so that a photo callback arriving later does not pull the view back to
				// pictures.
				mNeedGoPhoto = false;
				switchContent(videoFragment);
				break;
			case R.id.localfile_pic_btn_l:
			case R.id.localfile_pic_btn_p:
				mNeedGoPhoto=true;
				mPicBtn_l.setSelected(true);
				mPicBtn_p.setSelected(true);
				mVideoBtn_l.setSelected(false);
				mVideoBtn_p.setSelected(false);
				// The picture pane is shown now unless mIsQueryData is set; in that case the photo
				// callback does the switch, because mNeedGoPhoto is already true.
				if(!mIsQueryData)
				switchContent(picFragment);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 113, whichever list fragment now fills the right pane is taken out of edit
		// mode if it is in it.
		if(requestCode==113){
			Fragment fragment=getChildFragmentManager().findFragmentById(R.id.right_fragment);
			if(fragment!=null&&fragment instanceof LocalFilePicFragment){
				if(((LocalFilePicFragment)fragment).getEditMode()){
					((LocalFilePicFragment)fragment).setEditMode(false);
				}
			}
			if(fragment!=null&&fragment instanceof LocalFileVideoFragment){
				if(((LocalFileVideoFragment)fragment).getEditMode()){
					((LocalFileVideoFragment)fragment).setEditMode(false);
				}
			}
		}
	}
}
