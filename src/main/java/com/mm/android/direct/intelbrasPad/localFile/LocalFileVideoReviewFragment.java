/*
 * Plays one local video file full screen, with a title bar and a timeline of time slices. onCreate
 * binds a FilePlayBackManager and keeps the screen on until onDestroy. handleInputData loads the
 * path, capture mode and playback value object from the bundle built by the video grid, and
 * onActivityCreated then starts playback. When the file's begin and end times arrive, they are
 * stored on the manager's data, and message 1003 makes handlerMessage push the manager's time
 * slices to the timeline.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.pc.camera.Time;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 本地文件视频查看
 */
public class LocalFileVideoReviewFragment extends LocalFilePlayBaseFragment {
    private DeviceManagerTitle mTitle;

    public static LocalFileVideoReviewFragment createInstance(Bundle data) {
        LocalFileVideoReviewFragment fragment = new LocalFileVideoReviewFragment();
        // The bundle is kept as is and read later by handleInputData.
        fragment.InputData = data;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The manager is bound and canGotoDeviceList cleared before super.onCreate runs.
        bindManager(new FilePlayBackManager());
        canGotoDeviceList = false;
        // Keep-screen-on stays set for the whole life of this fragment and is cleared in
        // onDestroy.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the back key pops this fragment through goBack.
        View v = inflater.inflate(R.layout.localfile_video_review_fragment, null);
        setOnBackKeyLister(new BaseFragment.onKeyDownLister() {

            @Override
            public boolean onBackPressed() {
                goBack();
                return true;
            }
        });
        initViewElement(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startPlay();
    }

    @Override
    protected void handleInputData() {
        // Without input data nothing is set, including the manager's data.
        if (InputData == null) {
            return;
        }
        path = InputData.getString("path");
        // Capture mode comes from the dss_config preferences and defaults to 0.
        mCaptureMode = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE)
                .getInt("captureMode", 0);
        FilePlayBackVo vo = (FilePlayBackVo) InputData.getSerializable("vo");
        is_port = InputData.getBoolean("is_port");
        sendMsgToActivity(is_port);

        // The value object from the grid holds the file path and becomes the manager's data.
        mManager.setData(vo);
    }
    
    @Override
    protected void onFileTimeAsync(int ret, Time beginTime, Time endTime) {
        // The data set in handleInputData is cast back here, so it must be a FilePlayBackVo. Begin
        // and end are stored before message 1003 is posted.
        FilePlayBackVo vo = (FilePlayBackVo) mManager.getData();
        vo.setBegin(beginTime.getCalendar());
        vo.setEnd(endTime.getCalendar());

        Message msg = obtainMessage(1003);
        postMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViewElement(View view) {
        initTitle(view);
    }

    private void initTitle(View view) {
        mTitleLayout = view.findViewById(R.id.title_layout);
        mTitle = new DeviceManagerTitle(mTitleLayout);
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

        String[] mPushTypeArray = getResources().getStringArray(R.array.push_display_type);
        mTitle.setTitleText(mPushTypeArray[0]);
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
        // On 1003, the manager's current time slices are handed to the timeline.
        case 1003: {
            // 文件时间已更新
            ArrayList<Pair<Calendar, Calendar>> timeArray = mManager.getTimeSlices();
            setTimeSlices(timeArray);
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void handleMessege(int eventId, Bundle bundle) {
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
     * Sends the same event 31 with is_port as the photo viewer, on start and on each orientation
     * change.
     */
    private void sendMsgToActivity(boolean is_port){
        Bundle b = new Bundle();
        b.putBoolean("is_port", is_port);
        sendToActivity(31, b, R.id.main_fragment);
    }
    
    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setOnBackKeyLister(null);
    }
    
}
