/*
 * Pages through a list of local photos in a swipeable viewer. Its arguments paths, index and
 * is_port come from the photo grid. initDate reads them before the views are built; the title
 * shows the 1-based position over the count, and each page change updates it. The back key and the
 * title's back icon both pop the back stack. Orientation is reported to the activity on start and
 * on every change.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dahua.common.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.localFile.adapter.PhotoViewPagerAdapter;
import com.mm.android.direct.intelbrasPad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;

import java.util.ArrayList;

/**
 * 本地文件图片查看
 */
public class LocalFilePicReviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Points to the live instance from onCreate until onDestroy clears it.
     */
    public static LocalFilePicReviewFragment instance = null;
    private int mTempPosition;
    private JazzyViewPager mViewpager;
    private PhotoViewPagerAdapter mAdapter;

    private ArrayList<String> mFilePaths = new ArrayList<String>();
    private DeviceManagerTitle mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.localfile_pic_review_fragment, container, false);
        setOnBackKeyLister(new onKeyDownLister() {

            @Override
            public boolean onBackPressed() {
                goBack();
                return true;
            }
        });
        // Data must be read before initViewElement, which hands mFilePaths to the adapter and
        // moves to mTempPosition.
        initDate();
        initViewElement(view);
        return view;
    }

    private void initDate() {
        // getArguments must not be null here; a missing index defaults to 0.
        mTempPosition = getArguments().getInt("index", 0);
        mFilePaths = getArguments().getStringArrayList("paths");
        boolean is_port = getArguments().getBoolean("is_port");
        sendMsgToActivity(is_port);
        if (mFilePaths == null) {
            mFilePaths = new ArrayList<String>();
        }
        // An index past the end is clamped to the last page, e.g. 5 with 3 paths gives 2. With no
        // paths it becomes -1, and the title then shows 0/0.
        if (mTempPosition >= mFilePaths.size()) {
            mTempPosition = mFilePaths.size() - 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        System.gc();
    }
    
    private void initViewElement(View view) {
        // 初始化标题
        initTitle(view);
        // 控件初始化
        mViewpager = (JazzyViewPager) view.findViewById(R.id.viewpager);
        mViewpager.setFadeEnabled(true);
        mViewpager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        mAdapter = new PhotoViewPagerAdapter(getActivity(), mFilePaths, mViewpager);
        
        // The adapter and page listener are set before setCurrentItem, so the pager opens on the
        // chosen photo.
        mViewpager.setAdapter(mAdapter);
        mViewpager.setOnPageChangeListener(this);
        mViewpager.setCurrentItem(mTempPosition);
    }

    private void initTitle(View view) {
        View titleLayout = view.findViewById(R.id.title_layout);
        mTitle = new DeviceManagerTitle(titleLayout);
        mTitle.setLeftIcon(R.drawable.common_title_back);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTitle.setRightVisibility(View.GONE);
        mTitle.setRightExVisibility(View.GONE);
        updateTitle();
    }

    @Override
    public void handleMessege(int eventId, Bundle bundle) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        mTempPosition = position;
        updateTitle();
    }

    private void updateTitle(){
        // Position is 0-based, so page 0 of 4 shows 1/4.
        mTitle.setTitleText((mFilePaths == null || mFilePaths.size() == 0) ? "0/0" : (mTempPosition + 1) + "/" + mFilePaths.size());
    }
    
    public void goBack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            sendMsgToActivity(true);
        } else {
        	sendMsgToActivity(false);
        }
    }
    
    /**
     * Event 31 carries is_port to the activity, addressed with R.id.main_fragment.
     */
    private void sendMsgToActivity(boolean is_port){
    	  Bundle b = new Bundle();
          b.putBoolean("is_port", is_port);
          sendToActivity(31, b, R.id.main_fragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the back-key listener registered in onCreateView so it does not outlive the view.
        setOnBackKeyLister(null);
    }
}
