/*
 * Lets the user change the resolution, frame rate and bit rate of one stream of a device channel
 * in a popup-sized window, then saves them to the device. The starting settings, capabilities and
 * video standard arrive as intent extras, and a working copy of the encode settings collects the
 * edits. Tapping a row opens a spinner fragment, and the pick comes back through
 * handleFragmentEvent by message id. A resolution or frame rate pick sends the working copy to
 * GetEncodeCapsTask, whose result either commits the copy and rebuilds the lists or rolls the copy
 * back. A bit rate pick is written to both copies at once, and the save button sends the working
 * copy through SetEncodeInfoTask.
 */
package com.mm.android.direct.intelbrasPad.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerItem;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragmentActivity;
import com.mm.android.direct.intelbrasPad.baseclass.IEventHandler;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.channelConfig.param.LocalConfigCapUtil;
import com.mm.android.direct.intelbrasPad.channelConfig.param.ResolutionTransform;
import com.mm.android.direct.intelbrasPad.channelConfig.param.VideoStandar;
import com.mm.android.direct.intelbrasPad.channelConfig.task.GetEncodeCapsTask;
import com.mm.android.direct.intelbrasPad.channelConfig.task.SetEncodeInfoTask;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.android.direct.intelbrasPad.utility.CloneUtils;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.params.EncodeCapOption;
import com.mm.pc.loginManager.LoginDevice;

import java.util.ArrayList;
import java.util.List;

public class StreamCustomActivity extends BaseFragmentActivity implements View.OnClickListener,
        IEventHandler, GetEncodeCapsTask.OnGetEncodeCapsResultListener,
        SetEncodeInfoTask.OnSetEncodeInfoResultListener {
    private LoginDevice mLoginDevice;
    private int mStreamType;
    private int mChannelNum;
    private VideoStandar mVideoStandar;
    /**
     * Committed encode settings that the displayed values are built from. They are replaced by a
     * clone of the working copy only after a capability query succeeds.
     */
    private CFG_ENCODE_INFO mEncodeInfo;
    /**
     * Working copy that pending picks edit and the device tasks receive. Keeping it separate lets
     * a failed query roll back by cloning mEncodeInfo again.
     */
    private CFG_ENCODE_INFO mTempEncodeInfo;
    /**
     * Per-stream encode options; only element 0 of mainFormat or extraFormat is ever read.
     */
    private EncodeCapabilities mEncodeCapabilities;
    private CommonTitle mTitle;
    private View mResolutionLayout;
    private View mFrameRateLayout;
    private View mBitRateLayout;
    private TextView mResolutionText;
    private TextView mFrameRateText;
    private TextView mBitRateText;
    private String mCurTitle;

    /**
     * Choice lists shown in the spinner. Each index field below points into one of these lists, so
     * a list and its index must be rebuilt together.
     */
    private List<String> mResolutionList = new ArrayList<String>();
    private List<String> mFrameRateList = new ArrayList<String>();
    private List<String> mBitRateList = new ArrayList<String>();

    /**
     * Position of the current value in each list, used to pre-check that row in the spinner.
     */
    private int mCurResolutionIndex;
    private int mCurFrameRateIndex;
    private int mCurBitRateIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_custom);
        // Sizes the window to the popup dimensions before the views are bound.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = getResources().getDimensionPixelOffset(
                R.dimen.popup_body_height);
        p.width = getResources()
                .getDimensionPixelOffset(R.dimen.popup_body_width);
        this.getWindow().setAttributes(p);
        // Data must load before getViewElement, because upDateStreamLayout reads mEncodeInfo and
        // mEncodeCapabilities.
        initData();
        getViewElement();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed either way. If an open fragment handles it, the activity stays;
            // otherwise the activity closes as cancelled.
            if (!BaseFragment.onBackKeyDown()) {
                exit();
            }
            result = true;
            break;

        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // An absent extra gives -1 here and 0 for the channel. Any stream type other than 2 is
        // treated as the extra stream.
        mStreamType = getIntent().getIntExtra("streamType", -1);
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        mChannelNum = getIntent().getIntExtra("channelNum", 0);
        mVideoStandar = (VideoStandar) getIntent().getSerializableExtra(
                "videoStander");
        mEncodeInfo = (CFG_ENCODE_INFO) getIntent().getSerializableExtra(
                "encodeInfo");
        // The working copy starts out equal to the committed settings.
        mTempEncodeInfo = CloneUtils.clone(mEncodeInfo);
        mEncodeCapabilities = (EncodeCapabilities) getIntent()
                .getSerializableExtra("capabilities");
        // The device is looked up by the id passed in, or by -1 when the id is absent.
        mLoginDevice = DeviceManager.instance().getLoginDeviceById(deviceId);
        if (mLoginDevice != null && mStreamType < 0) {
        }
    }

    private void getViewElement() {
        mResolutionLayout = findViewById(R.id.stream_resolution_layout);
        mFrameRateLayout = findViewById(R.id.stream_feamrate_layout);
        mBitRateLayout = findViewById(R.id.stream_bitrate_layout);

        mResolutionText = (TextView) findViewById(R.id.stream_resolution_name);
        mFrameRateText = (TextView) findViewById(R.id.stream_feamrate_name);
        mBitRateText = (TextView) findViewById(R.id.stream_bitrate_name);

        mResolutionLayout.setOnClickListener(this);
        mFrameRateLayout.setOnClickListener(this);
        mBitRateLayout.setOnClickListener(this);

        initTitle();
        upDateStreamLayout();
    }

    private void initTitle() {
        mTitle = (CommonTitle) findViewById(R.id.common_title);
        mTitle.setTheme(3);
        mTitle.setTitleText(getString(R.string.preview_stream_define));
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftIcon(R.drawable.common_title_close);
        mTitle.setLeftListener(new TitleClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightIcon(R.drawable.common_title_save);
        mTitle.setRightListener(new TitleClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, and OnSetEncodeInfoResult hides it when the task
                // reports back.
                showProgressDialog(getString(R.string.common_msg_wait), false);
                SetEncodeInfoTask task = new SetEncodeInfoTask(mLoginDevice,
                        mChannelNum, mTempEncodeInfo, StreamCustomActivity.this);
                task.execute();
            }
        });

    }

    /**
     * Every exit path reports RESULT_CANCELED, including the one after a successful save.
     */
    private void exit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Rebuilds all three choice lists, their current indexes and the displayed texts from the
     * committed settings and the current capabilities.
     */
    private void upDateStreamLayout() {
        CFG_VIDEOENC_OPT oneStream = null;
        EncodeCapOption encodeOption = null;
        // stream type 2 selects the main stream, anything else the extra stream
        if (mStreamType == 2) {
            oneStream = mEncodeInfo.stuMainStream[0];
            encodeOption = mEncodeCapabilities.mainFormat[0];
        } else {
            oneStream = mEncodeInfo.stuExtraStream[0];
            encodeOption = mEncodeCapabilities.extraFormat[0];
        }
        // The list object is taken directly from the capabilities, so it is the same list the
        // resolution spinner shows.
        mResolutionList = encodeOption.VideoResolutionTypes;
        int width = oneStream.stuVideoFormat.nWidth;
        int height = oneStream.stuVideoFormat.nHeight;
        String imageSize = ResolutionTransform.getImageSizeStr(width, height);
        // If the current size is not in the list, mCurResolutionIndex keeps its previous value,
        // while the text still shows the device's size.
        for (int i = 0; i < mResolutionList.size(); i++) {
            if (mResolutionList.get(i).equals(imageSize)) {
                mCurResolutionIndex = i;
                break;
            }
        }
        mResolutionText.setText(imageSize);

        mFrameRateList.clear();
        // Frame rates run from 1 to FPSMax, so each value equals its index plus one. For example,
        // FPSMax 25 gives "1" to "25", and a stored rate of 30 is clamped to 25, giving index 24.
        int frameMaxCap = encodeOption.FPSMax;
        for (int i = 1; i <= frameMaxCap; i++) {
            mFrameRateList.add(String.valueOf(i));
        }
        int frameRate = (int) oneStream.stuVideoFormat.nFrameRate;
        if (frameRate > frameMaxCap) {
            frameRate = frameMaxCap;
        }
        // A stored rate of 0 would give index -1, which matches no spinner row, so none would be
        // checked.
        mCurFrameRateIndex = frameRate - 1;
        mFrameRateText.setText(String.valueOf(frameRate));

        int bitRate = oneStream.stuVideoFormat.nBitRate;
        int bitRateMin = encodeOption.BitRateMin;
        int bitRateMax = encodeOption.BitRateMax;

        // Clamps the bit rate into the range from min to max. For example, with min 32 and max
        // 6144, a stored 8192 becomes 6144.
        if (bitRate < bitRateMin) {
            bitRate = bitRateMin;
        }
        if (bitRate > bitRateMax) {
            bitRate = bitRateMax;
        }
        // The clamped current rate is passed with the bounds. indexOf then finds it among the
        // returned strings, or returns -1 so that no row is checked.
        mBitRateList = LocalConfigCapUtil.getBitRateStrs(bitRateMin, bitRate,
                bitRateMax);
        mCurBitRateIndex = mBitRateList.indexOf(String.valueOf(bitRate));
        mBitRateText.setText(String.valueOf(bitRate));
    }

    /**
     * Converts the chosen resolution string to width and height for the video standard and stores
     * them only in the working copy. The change is committed only after the capability query
     * succeeds, since the answer supplies new frame rate and bit rate limits.
     */
    private void updateResolution(int position) {
        CFG_VIDEO_FORMAT tempVideoFormat = getVideoFormatByStreamType(
                mStreamType, mTempEncodeInfo);
        int[] widthHeight = ResolutionTransform.GetWidthHeight(
                mResolutionList.get(position), mVideoStandar.videoStandar);
        tempVideoFormat.nWidth = widthHeight[0];
        tempVideoFormat.nHeight = widthHeight[1];
        showProgressDialog(getString(R.string.common_msg_wait), false);
        GetEncodeCapsTask task = new GetEncodeCapsTask(mLoginDevice,
                mChannelNum, mTempEncodeInfo, StreamCustomActivity.this);
        task.execute();
    }

    /**
     * Applies the bit rate to both copies and to the screen at once, with no device query. A
     * rollback after a later failed query therefore keeps this value.
     */
    private void updateBitRate(int position) {
        CFG_VIDEO_FORMAT tempVideoFormat = getVideoFormatByStreamType(
                mStreamType, mTempEncodeInfo);
        CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(mStreamType,
                mEncodeInfo);
        tempVideoFormat.nBitRate = Integer.valueOf(mBitRateList.get(position));
        videoFormat.nBitRate = Integer.valueOf(mBitRateList.get(position));
        mCurBitRateIndex = position;
        mBitRateText.setText(mBitRateList.get(position));
    }

    private void updateFrameRate(int position) {
        CFG_VIDEO_FORMAT tempVideoFormat = getVideoFormatByStreamType(
                mStreamType, mTempEncodeInfo);
        // Row p maps to frame rate p+1, matching the list built in upDateStreamLayout.
        tempVideoFormat.nFrameRate = position + 1;
        showProgressDialog(getString(R.string.common_msg_wait), false);
        GetEncodeCapsTask task = new GetEncodeCapsTask(mLoginDevice,
                mChannelNum, mTempEncodeInfo, StreamCustomActivity.this);
        task.execute();
    }

    /**
     * Uses the same rule as upDateStreamLayout: type 2 selects the main stream and any other type
     * the extra stream, always element 0.
     */
    private CFG_VIDEO_FORMAT getVideoFormatByStreamType(int streamType,
            CFG_ENCODE_INFO encodeInfo) {
        CFG_VIDEO_FORMAT videoFormat = null;
        if (streamType == 2) {
            videoFormat = encodeInfo.stuMainStream[0].stuVideoFormat;
        } else {
            videoFormat = encodeInfo.stuExtraStream[0].stuVideoFormat;
        }
        return videoFormat;
    }

    /**
     * Builds one spinner item per entry, tagged with its index, and checks the current one. msgId
     * travels in the bundle and returns to handleFragmentEvent to say which list the pick belongs
     * to.
     */
    private void goToSpinner(List<String> list, int curIndex, String title,
            int msgId) {
        List<SpinnerItem> items = new ArrayList<SpinnerItem>();
        for (int i = 0; i < list.size(); i++) {
            SpinnerItem item = new SpinnerItem(list.get(i), i);
            if (i == curIndex) {
                item.isChecked = true;
            }
            items.add(item);
        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(items, false, this);
        CommonSpinnerFragment fragment = CommonSpinnerFragment
                .createInstance(spinnerAdapter);
        Bundle bundle = CommonSpinnerFragment.getBundleByParams(title, false,
                msgId);
        // Theme 3 matches the title theme set in initTitle.
        bundle.putInt("titleTheme", 3);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    private void switchContent(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.spinner_fragment, fragment);
        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // has been saved, in which case the change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.stream_resolution_layout:
            mCurTitle = getString(R.string.preview_resolution);
            // The message ids 16, 17 and 20 are the ones matched in handleFragmentEvent.
            goToSpinner(mResolutionList, mCurResolutionIndex, mCurTitle,
                    16);
            break;
        case R.id.stream_feamrate_layout:
            mCurTitle = getString(R.string.preview_feamrate);
            goToSpinner(mFrameRateList, mCurFrameRateIndex, mCurTitle,
                    17);
            break;
        case R.id.stream_bitrate_layout:
            mCurTitle = getString(R.string.preview_bitrate);
            goToSpinner(mBitRateList, mCurBitRateIndex, mCurTitle,
                    20);
            break;
        default:
            break;
        }

    }

    @Override
    public void handleFragmentEvent(int msgId, Bundle data, int fragmentId) {
        // "position" is the index of the picked row in the list that was shown for this msgId.
        int position = data.getInt("position");
        switch (msgId) {
        case 16:
            updateResolution(position);
            break;
        case 17:
            updateFrameRate(position);
            break;
        case 20:
            updateBitRate(position);
            break;
        default:
            break;
        }
    }

    @Override
    public void OnSetEncodeInfoResult(int result) {
        hideProgressDialog();
        // A result of 0 means success, after which the window closes through exit.
        if (result == 0) {
            showToast(getString(R.string.common_msg_save_cfg_success));
            exit();
        } else {
            // Any failure shows the message for the fixed code 20004, not for the returned result.
            showToast(ErrorHelper.getError(
                    20004,
                    StreamCustomActivity.this));
        }
    }

    @Override
    public void OnGetEncodeCapsResult(int result, int channelNum,
            CFG_ENCODE_INFO cfgEncodeInfo,
            EncodeCapabilities encodeCapabilities, VideoStandar videoStandar) {
        hideProgressDialog();
        // On failure, the working copy is reset from the committed settings, which discards the
        // pending resolution or frame rate change. The screen still shows the committed values, so
        // it is not redrawn.
        if (result != 0) {
            showToast(ErrorHelper.getError(
                    20003,
                    StreamCustomActivity.this));
            mTempEncodeInfo = CloneUtils.clone(mEncodeInfo);
        } else {
            // On success, the working copy becomes the committed settings, and the new
            // capabilities rebuild the three lists and the displayed values against the new
            // limits.
            mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
            mEncodeCapabilities = encodeCapabilities;
            upDateStreamLayout();
        }

    }
}
