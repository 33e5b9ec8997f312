/*
 * Edits the video encoding settings of one device channel, for either its main or its sub stream,
 * and saves them back together with the channel name. initData takes the device, the encode config
 * and the capabilities that the EncodeManager singleton already holds, and getViewElement binds
 * the views and calls insertView to fill the form from them. The choice lists open
 * CommonSpinnerActivity with an event id, and onActivityResult sends the chosen index to the
 * matching update method. Encode type, resolution and frame rate open a progress dialog and ask
 * EncodeManager to reconfigure, and onGetEncodeConfig hides that dialog and repaints the form.
 * Bit-rate control, quality and the video and audio toggles write straight into EncodeManager.
 * Saving checks the bit rate and the name, then calls setEncodeConfigEX, and onSetEncodeConfigEX
 * stores the name locally.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.encode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.params.EncodeCapOption;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the EncodeManager callback in onResume, so it also receives results that
 * arrive while it is being resumed from the spinner or channel screens.
 */
public class ChannelConfigActivity extends BaseActivity implements View.OnClickListener, EncodeManager.EncodeCallback {
    /**
     * Request codes tell apart the results of the channel picker and the generic spinner in
     * onActivityResult.
     */
    protected static final int REQUEST_SELECT_CHANNEL = 100;
    protected static final int REQUEST_COMMON_SPINNER = 118;
    
    /**
     * Zero-based channel position, used as an index into both mChannelTitles and mChannelNames.
     */
    private int mCurChannel = 0;
    /**
     * Tells which stream the form shows, and is passed to every EncodeManager update so that
     * changes land on that stream.
     */
    private boolean mIsMain = false;
    private Device mDevice;
    /**
     * Null means no config is loaded. Saving, tab switching, the spinners and the toggles all
     * check for it and do nothing while it is null.
     */
    private CFG_ENCODE_INFO mEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    /**
     * These indices are the positions currently selected in their lists, and gotoSpinner hands
     * them over as preselected items. The type, resolution and frame-rate indices are only
     * recalculated when insertView repaints.
     */
    private int mCurEncodeTypeIndex;
    private int mCurResolutionIndex;
    private int mCurFrameRateIndex;
    private int mCurBitRateTypeIndex;
    private int mCurQualityIndex;
    private List<String> mChannelNames;
    
    /**
     * Set while a save is in flight and cleared in onSetEncodeConfigEX, so repeated taps on save
     * send only one request.
     */
    private boolean mIsDialogShow = false;
    
    private View mChannelLayout;
    private TextView mChannelText;
    private EditText mChannelNameText;
    
    private TextView mMainTabView;
    private TextView mSubTabView;
    
    private View mEncodeModeLayout;
    private TextView mEncodeModeText;
    private ImageView mVideoCheckBox;
    private ImageView mAudioCheckBux;
    
    private View mResolutionLayout;
    private TextView mResolutionText;
    
    private View mFrameRateLayout;
    private TextView mFrameRateText;
    
    private View mBitRateControlLayout;
    private TextView mBitRateControlText;
    
    private View mQualityLayout;
    private TextView mQualityText;
    
    private View mBitRateLayout;
    private EditText mBitRatText;
    
    /**
     * Display titles kept parallel to mChannelNames by index, such as the label text followed by "
     * 01" for position 0.
     */
    private List<String> mChannelTitles = new ArrayList<String>();
    private List<String> mResolutionList = new ArrayList<String>();
    private List<Integer> mFrameRateList = new ArrayList<Integer>();
    private List<String> mEncodeTypeList = new ArrayList<String>();
    private List<String> mBitRateTypeList = new ArrayList<String>();
    private List<String> mQualityList = new ArrayList<String>();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UIUtility.checkInit(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_config);
        // initData must run before getViewElement, because the view setup reads mDevice and
        // insertView paints from the data loaded here.
        initData();
        getViewElement();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back goes through exit, so EncodeManager is uninitialised and the back animation plays.
        // The key is then reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so this instance receives the asynchronous encode results.
        EncodeManager.instance().setCallback(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates the channel labels at once, then asks for the new channel's config; the form
        // itself is refilled when onGetEncodeConfig arrives.
        if (requestCode == REQUEST_SELECT_CHANNEL && resultCode == RESULT_OK) {
            showProgressDialog(false, getString(R.string.common_msg_get_cfg));
            // Falls back to channel 0 if the picker returns no number.
            mCurChannel = data.getIntExtra("channelNum", 0);
            mChannelText.setText(mChannelTitles.get(mCurChannel));
            mChannelNameText.setText(mChannelNames.get(mCurChannel));
            EncodeManager.instance().getEncodeConfig(mDevice, mCurChannel);
        } else if(requestCode == REQUEST_COMMON_SPINNER && resultCode == RESULT_OK) {
            int eventId = data.getIntExtra("eventId", 0);
            ArrayList<Integer> selectedId = data.getIntegerArrayListExtra("item_selected_ids");
            // Only the first selected id is used, since each spinner here is single-choice.
            int index = selectedId.get(0);
            // eventId echoes the value gotoSpinner sent, for example 110 comes back from the
            // resolution list and goes to updateResolution.
            switch(eventId) {
                case 108:
                    updateEncodeType(index);
                    break;
                case 110:
                    updateResolution(index);
                    break;
                case 112:
                    updateFramerate(index);
                    break;
                case 114:
                    updateBitRateControl(index);
                    break;
                case 116:
                    updateQuality(index);
                    break;
                default:
                    break;
            }
        }
    }
    
    private void exit() {
        // Released before finishing so the manager drops its state for this screen.
        EncodeManager.instance().unInit();
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    private void initData() {
        // -1 when the caller passed no device id; the lookup then yields null and the rest of the
        // setup is skipped.
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        if (mDevice == null) {
            return;
        }
        // Uses whatever config and capabilities EncodeManager already holds; if the config is
        // null, insertView shows the cleared form.
        mEncodeInfo = EncodeManager.instance().getEncodeInfo();
        mEncodeCapabilities = EncodeManager.instance().getEncodeCapabilities();
        mChannelNames = getIntent().getStringArrayListExtra("channelNames");
        // Names supplied by the caller are written to ChannelManager first, so getChannelNames
        // below reads them back from the store.
        if (mChannelNames != null && mChannelNames.size() > 0) {
            ChannelManager.instance().updateChannelNames(mDevice.getId(), mChannelNames.toArray(new String[mChannelNames.size()]));
        }
        getChannelNames();
        // Positions in these resource arrays are meaningful: the bit-rate type index equals the
        // device's emBitRateControl value, and the quality index equals emImageQuality minus one.
        mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
        mQualityList = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
    }
    
    private void getChannelNames() {
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevice.getId());
        mChannelTitles.clear();
        for (int i = 0; i < mChannelNames.size(); i++) {
            // Two-digit one-based numbering, for example i = 0 gives " 01" and i = 11 gives " 12".
            String title = " " + String.format(Locale.US, "%02d", (i + 1));
            mChannelTitles.add(i, getString(R.string.remote_chn_num) + title);
        }
    }
    
    private void getViewElement() {
        TextView deviceText = (TextView) findViewById(R.id.title_center);
        deviceText.setText(mDevice.getDeviceName());
        
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(this);
        
        ImageView saveBtn = (ImageView) findViewById(R.id.title_right_image);
        saveBtn.setBackgroundResource(R.drawable.title_save_btn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(this);
        
        mChannelLayout = findViewById(R.id.channel_lable);
        mChannelText = (TextView) findViewById(R.id.channel_text);
        
        mChannelNameText = (EditText) findViewById(R.id.channel_name_text);
        mChannelNameText.clearFocus();
        
        mMainTabView = (TextView) findViewById(R.id.tab_main);
        mSubTabView = (TextView) findViewById(R.id.tab_sub);
        
        mEncodeModeLayout = findViewById(R.id.encode_mode_lable);
        mEncodeModeText = (TextView) findViewById(R.id.encode_mode_text);
        
        mVideoCheckBox = (ImageView) findViewById(R.id.video_enable_btn);
        mAudioCheckBux = (ImageView) findViewById(R.id.audio_enable_btn);
        
        mResolutionLayout = findViewById(R.id.resolution_lable);
        mResolutionText = (TextView) findViewById(R.id.resolution_text);
        
        mFrameRateLayout = findViewById(R.id.framerate_lable);
        mFrameRateText = (TextView) findViewById(R.id.framerate_text);
        
        mBitRateControlLayout = findViewById(R.id.bitrate_control_lable);
        mBitRateControlText = (TextView) findViewById(R.id.bitrate_control_text);
        
        mQualityLayout = findViewById(R.id.quality_lable);
        mQualityText = (TextView) findViewById(R.id.quality_text);

        mBitRateLayout = findViewById(R.id.bitrate_lable);
        mBitRatText = (EditText) findViewById(R.id.bitrate_text);
        
        // The bit-rate field has no listener; its text is read and checked only when saving or
        // switching tabs.
        mChannelLayout.setOnClickListener(this);
        mMainTabView.setOnClickListener(this);
        mSubTabView.setOnClickListener(this);
        mEncodeModeLayout.setOnClickListener(this);
        mVideoCheckBox.setOnClickListener(this);
        mAudioCheckBux.setOnClickListener(this);
        mResolutionLayout.setOnClickListener(this);
        mFrameRateLayout.setOnClickListener(this);
        mBitRateControlLayout.setOnClickListener(this);
        mQualityLayout.setOnClickListener(this);
        // The first paint shows the sub stream. insertView takes its channel labels from
        // mCurChannel, not from the second argument.
        insertView(false, 0);
    }
    
    private void clesrView() {
        // Dropping the config turns off every action that checks mEncodeInfo until a new config
        // loads.
        mEncodeInfo = null;
        mChannelNameText.setText(mChannelNames.get(mCurChannel));
        
        mEncodeTypeList.clear();
        mEncodeModeText.setText("");
        mVideoCheckBox.setSelected(false);
        mAudioCheckBux.setSelected(false);
        
        mResolutionList.clear();
        mResolutionText.setText("");
        
        mFrameRateList.clear();
        mFrameRateText.setText("");

        mBitRatText.setText("");
        Toast.makeText(this, getString(R.string.common_msg_get_cfg_failed), Toast.LENGTH_LONG).show();
    }
    
    private void insertView(boolean isMain, int channelId) {
        if (mEncodeInfo != null) {
            mChannelText.setText(mChannelTitles.get(mCurChannel));
            mChannelNameText.setText(mChannelNames.get(mCurChannel));
            
            CFG_VIDEOENC_OPT controlEncode;
            EncodeCapOption capabilities;
            // Only the first entry of each stream array and of each capability format array is
            // read or edited here.
            if (isMain) {
                controlEncode = mEncodeInfo.stuMainStream[0];
                capabilities = mEncodeCapabilities.mainFormat[0];
                mMainTabView.setSelected(true);
                mSubTabView.setSelected(false);
                mIsMain = true;
            } else {
                controlEncode = mEncodeInfo.stuExtraStream[0];
                capabilities = mEncodeCapabilities.extraFormat[0];
                mMainTabView.setSelected(false);
                mSubTabView.setSelected(true);
                mIsMain = false;
            }
            
            // The encode type list is the set of compression names the capabilities allow for this
            // stream.
            mEncodeTypeList = capabilities.VideoCompressionTypes;
            String encTypeShow = "";
            // ECNAME maps the device's compression enum to a display name. If the capabilities do
            // not list that name, the shown text stays empty and mCurEncodeTypeIndex keeps its
            // earlier value.
            if (mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[(controlEncode.stuVideoFormat.emCompression)])) {
                int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.ECNAME[(controlEncode.stuVideoFormat.emCompression)]);
                encTypeShow = mEncodeTypeList.get(index);
                mCurEncodeTypeIndex = index;
            }
            // When the name is empty or plain H.264 and a profile is present, the profile-specific
            // entry is tried instead. emProfile is one-based, so a profile of 1 reads
            // MODEPROFILE[0].
            if (!encTypeShow.equals("") && !encTypeShow.equals("H.264")) {
            } else {
                if (controlEncode.stuVideoFormat.abProfile) {
                    if (mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[controlEncode.stuVideoFormat.emProfile - 1])) {
                        int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.MODEPROFILE[controlEncode.stuVideoFormat.emProfile - 1]);
                        encTypeShow = mEncodeTypeList.get(index);
                        mCurEncodeTypeIndex = index;
                    }
                }
            }
            mEncodeModeText.setText(encTypeShow);

            // Audio depends on video: with video off, audio is shown unchecked and cannot be
            // tapped.
            mVideoCheckBox.setSelected(controlEncode.bVideoEnable);
            if (controlEncode.bVideoEnable == false) {
                mAudioCheckBux.setSelected(false);
                mAudioCheckBux.setEnabled(false);
            } else {
                mAudioCheckBux.setSelected(controlEncode.bAudioEnable);
                mAudioCheckBux.setEnabled(true);
            }
            mResolutionList = capabilities.VideoResolutionTypes;
            int width = controlEncode.stuVideoFormat.nWidth;
            int height = controlEncode.stuVideoFormat.nHeight;
            // The stored width and height are turned into the same string form the capability list
            // uses; if no entry matches, the first entry is shown.
            String resoStr = ResolutionTransform.getImageSizeStr(width, height);
            mCurResolutionIndex = 0;
            for (int i = 0; i < mResolutionList.size(); i++) {
                String item = mResolutionList.get(i);
                if (item.equals(resoStr)) {
                    mCurResolutionIndex = i;
                    break;
                }
            }
            mResolutionText.setText(mResolutionList.get(mCurResolutionIndex));
            
            // Frame rates 1 to FPSMax are listed, so a rate's index is the rate minus one. For
            // example, with FPSMax 25 and a stored 30 the rate is clamped to 25 and the index
            // becomes 24.
            mFrameRateList.clear();
            int frameRateMax = capabilities.FPSMax;
            for (int i = 1; i <= frameRateMax; i++) {
                mFrameRateList.add(i);
            }
            int setFrameRate = (int) controlEncode.stuVideoFormat.nFrameRate;
            if (setFrameRate > frameRateMax) {
                setFrameRate = frameRateMax;
            }
            mCurFrameRateIndex = setFrameRate - 1;
            mFrameRateText.setText(String.valueOf(setFrameRate));
            
            // The control enum value is used directly as the position in mBitRateTypeList.
            int bitRateType = controlEncode.stuVideoFormat.emBitRateControl;
            mCurBitRateTypeIndex = bitRateType;
            // Quality only applies when the bit rate control is not type 0 and the encoding is not
            // MJPEG. Otherwise the quality row is hidden.
            if (encTypeShow.equals("MJPEG") || bitRateType == 0) {
                setQualiyEnable(false);
            } else {
                setQualiyEnable(true);
            }
            mBitRateControlText.setText(mBitRateTypeList.get(bitRateType));
            
            // emImageQuality is one-based and is clamped into the list range. With six entries, a
            // stored 9 becomes 8 and then 5, and a stored 0 becomes -1 and then 0.
            int qualityType = controlEncode.stuVideoFormat.emImageQuality - 1;
            mCurQualityIndex = qualityType;
            
            if (qualityType > mQualityList.size() - 1) {
                qualityType = mQualityList.size() - 1;
            }
            if (qualityType < 0) {
                qualityType = 0;
            }
            mCurQualityIndex = qualityType;
            mQualityText.setText(mQualityList.get(qualityType));
            
            // Clamped only for display, for example min 32 and max 8192 with a stored 10000 shows
            // 8192. The value reaches EncodeManager only when validBitRate accepts it.
            int bitRate = controlEncode.stuVideoFormat.nBitRate;
            int maxBitRate = capabilities.BitRateMax;
            int minBitRate = capabilities.BitRateMin;
            if (bitRate < minBitRate) {
                bitRate = minBitRate;
            }
            if (bitRate > maxBitRate) {
                bitRate = maxBitRate;
            }
            mBitRatText.setText(String.valueOf(bitRate));
        } else {
            clesrView();
        }
    }
    
    private void setQualiyEnable(boolean enabled) {
        if (!enabled) {
            // GONE collapses the quality row entirely rather than leaving an empty gap.
            mQualityLayout.setVisibility(View.GONE);
        } else {
            mQualityLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void updateEncodeType(int index) {
        // Encode type, resolution and frame rate take a round trip through EncodeManager, with a
        // progress dialog, because they can change what the device allows; the form is repainted
        // from the reply.
        showProgressDialog(false, getString(R.string.common_msg_get_cfg));
        String encodeType = mEncodeTypeList.get(index);
        EncodeManager.instance().updateEncodeType(mDevice, mCurChannel, mIsMain, encodeType);
    }
    
    private void updateResolution(int index) {
        showProgressDialog(false, getString(R.string.common_msg_get_cfg));
        String resolution = mResolutionList.get(index);
        EncodeManager.instance().updateResolution(mDevice, mCurChannel, mIsMain, resolution);
    }
    
    private void updateFramerate(int index) {
        showProgressDialog(false, getString(R.string.common_msg_get_cfg));
        // The list holds the rates themselves, so the value sent is index + 1.
        int framerate = mFrameRateList.get(index);
        EncodeManager.instance().updateFrameRate(mDevice, mCurChannel, mIsMain, framerate);
    }
    
    private void updateBitRateControl(int index) {
        // Bit-rate control is a local edit with no dialog. Index 0 hides the quality row, matching
        // the rule in insertView.
        mCurBitRateTypeIndex = index;
        EncodeManager.instance().updateBitRateControl(mIsMain, index);
        mBitRateControlText.setText(mBitRateTypeList.get(index));
        if (index == 0) {
            setQualiyEnable(false);
        } else {
            setQualiyEnable(true);
        }
    }
    
    private void updateQuality(int index) {
        // The spinner position is passed as is, so it is zero-based, one below the device's
        // emImageQuality.
        mCurQualityIndex = index;
        EncodeManager.instance().updateQuality(mIsMain, index);
        mQualityText.setText(mQualityList.get(index));
    }
    
    private void choseChannel() {
        String[] titles = new String[mChannelTitles.size()];
        mChannelTitles.toArray(titles);
        Intent intent = new Intent();
        // The picker receives every title plus a one-element array with the current channel, and
        // returns its choice under "channelNum".
        intent.putExtra("type", REQUEST_SELECT_CHANNEL);
        intent.putExtra("channelNames", titles);
        intent.putExtra("usefulChannel", new int[] {mCurChannel } );
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_CHANNEL);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    private void setTabChanged() {
        // Switching is refused until a config is loaded.
        if (mEncodeInfo == null) {
            return;
        }
        // The shown bit rate must pass and be committed to EncodeManager before switching, because
        // insertView overwrites the field with the other stream's value.
        if (!validBitRate(mIsMain)) {
            return;
        }
        validBitRate(mIsMain);
        // Both tabs lead here, and each tap flips between main and sub.
        mIsMain = !mIsMain;
        insertView(mIsMain, mCurChannel);
    }
    
    private boolean validBitRate(Boolean isMain) {
        // An empty or blank field is rejected, and the field is focused for correction.
        if (mBitRatText.getText().toString() == null || mBitRatText.getText().toString().trim().length() <= 0) {
            showToast(getString(R.string.remote_chn_bit_rate_not_null));
            mBitRatText.requestFocus();
            return false;
            
        } else if (mEncodeCapabilities == null || mEncodeInfo == null) {
            return false;
        } else {
            EncodeCapOption capabilities;
            if (isMain) {
                capabilities = mEncodeCapabilities.mainFormat[0];
            } else {
                capabilities = mEncodeCapabilities.extraFormat[0];
            }
            
            if (mBitRateLayout.getVisibility() != View.GONE) {
                try {
                    // Non-numeric or out-of-int-range text throws NumberFormatException, which is
                    // caught below and reported as a generic error.
                    int currBitRate = Integer.valueOf(mBitRatText.getText().toString().trim());
                    int minBitRate = capabilities.BitRateMin;
                    int maxBitRate = capabilities.BitRateMax;
                    String tips = getString(R.string.remote_chn_bit_rate_range) + " " + minBitRate + "~" + maxBitRate;
                    
                    // The range is inclusive, for example with min 32 and max 8192, 8192 passes
                    // and 8193 is rejected with a toast naming the range.
                    if (currBitRate > maxBitRate || currBitRate < minBitRate) {
                        showToast(tips);
                        mBitRatText.requestFocus();
                        return false;
                    } else {
                        // An accepted value is committed for the stream currently shown, so a
                        // later tab switch or save does not lose it.
                        EncodeManager.instance().updateBitRate(mIsMain, currBitRate);
                    }
                } catch (Exception e) {
                    showToast(ErrorHelper.getError(20001, this));
                    mBitRatText.requestFocus();
                    return false;
                }
            }
            
        }
        return true;
    }
    
    private boolean validChannelName() {
        // A blank name falls through to the final return false after the toast.
        if (mChannelNameText.getText().toString() == null || mChannelNameText.getText().toString().trim().length() <= 0) {
            showToast(R.string.remote_chn_chn_name_null);
            mChannelNameText.requestFocus();
        } else {
            try {
                // The device-side filter runs before the length check, and a rejected name stops
                // there.
                if (!UIUtility.stringFilter(mChannelNameText.getText().toString())) {
                    showToast(R.string.common_name_invalid);
                    mChannelNameText.requestFocus();
                    return false;
                }
                // The limit is 64 bytes of trimmed UTF-8, not 64 characters, so 22 characters of
                // three bytes each (66 bytes) are rejected.
                byte[] buffers = mChannelNameText.getText().toString().trim().getBytes("utf-8");
                if (buffers.length > 64) {
                    showToast(R.string.remote_chn_chn_name_too_long);
                    mChannelNameText.requestFocus();
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
    
    private void updateVideoEnable() {
        if (mEncodeInfo != null) {
            // The checkbox's own selected state is the source of truth for the toggle.
            boolean enabled = !mVideoCheckBox.isSelected();
            mVideoCheckBox.setSelected(enabled);
            // Turning video off clears and locks audio. Turning it back on unlocks audio but
            // leaves it unchecked.
            if (!enabled) {
                mAudioCheckBux.setSelected(false);
                mAudioCheckBux.setEnabled(false);
            } else {
                mAudioCheckBux.setEnabled(true);
            }
            EncodeManager.instance().updateVideoEnable(mIsMain, enabled);
        }
    }
    
    private void updateAudioEnable() {
        if (mEncodeInfo != null) {
            boolean enabled = !mAudioCheckBux.isSelected();
            mAudioCheckBux.setSelected(enabled);
            EncodeManager.instance().updateAudioEnable(mIsMain, enabled);
        }
    }
    
    private void gotoSpinner(int viewId) {
        // No list opens without a loaded config, because the lists and indices come from it.
        if (mEncodeInfo != null) {
            ArrayList<String> itemTitles = new ArrayList<String>();
            ArrayList<Integer> selectedIds = new ArrayList<Integer>();
            
            // The event id travels through CommonSpinnerActivity and comes back to
            // onActivityResult, which picks the update method from it. An id of 0 is ignored
            // there.
            int eventId = 0;
            switch (viewId) {
                case R.id.encode_mode_lable:
                    selectedIds.add(mCurEncodeTypeIndex);
                    itemTitles.addAll(mEncodeTypeList);
                    eventId = 108;
                    break;
                case R.id.resolution_lable:
                    selectedIds.add(mCurResolutionIndex);
                    itemTitles.addAll(mResolutionList);
                    eventId = 110;
                    break;
                case R.id.framerate_lable:
                    selectedIds.add(mCurFrameRateIndex);
                    // Frame rates are turned into strings for display, so position i shows the
                    // rate i + 1.
                    List<String> tempList = new ArrayList<String>();
                    for (Integer integer: mFrameRateList) {
                        tempList.add(String.valueOf(integer));
                    }
                    itemTitles.addAll(tempList);
                    eventId = 112;
                    break;
                case R.id.bitrate_control_lable:
                    selectedIds.add(mCurBitRateTypeIndex);
                    itemTitles.addAll(mBitRateTypeList);
                    eventId = 114;
                    break;
                case R.id.quality_lable:
                    selectedIds.add(mCurQualityIndex);
                    itemTitles.addAll(mQualityList);
                    eventId = 116;
                    break;
                default:
                    break;
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("item_titles", itemTitles);
            intent.putIntegerArrayListExtra("item_selected_ids", selectedIds);
            intent.putExtra("eventId", eventId);
            intent.setClass(this, CommonSpinnerActivity.class);
            startActivityForResult(intent, REQUEST_COMMON_SPINNER);
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                exit();
                break;
            case R.id.title_right_image:
                // The checks short-circuit in order: no save while one is pending or without a
                // config. validBitRate also commits the bit rate, and the name is checked only if
                // the bit rate passes.
                if (!mIsDialogShow && mEncodeInfo != null && validBitRate(mIsMain) && validChannelName()) {
                    mIsDialogShow = true;
                    showProgressDialog(false, getString(R.string.common_msg_save_cfg));
                    // The edited config object is sent along with the trimmed name, and the result
                    // arrives in onSetEncodeConfigEX.
                    EncodeManager.instance().setEncodeConfigEX(mDevice, mCurChannel, mChannelNameText.getText().toString().trim(), mEncodeInfo);
                }
                break;
            case R.id.channel_lable:
                choseChannel();
                break;
            case R.id.tab_main:
                setTabChanged();
                break;
            case R.id.tab_sub:
                setTabChanged();
                break;
            case R.id.encode_mode_lable:
                gotoSpinner(id);
                break;
            case R.id.video_enable_btn:
                updateVideoEnable();
                break;
            case R.id.audio_enable_btn:
                updateAudioEnable();
                break;
            case R.id.resolution_lable:
                gotoSpinner(id);
                break;
            case R.id.framerate_lable:
                gotoSpinner(id);
                break;
            case R.id.bitrate_control_lable:
                gotoSpinner(id);
                break;
            case R.id.quality_lable:
                gotoSpinner(id);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onGetEncodeConfig(int errorCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar) {
        // After finish has begun, only the dialog is closed and the views are left alone.
        if (isFinishing()) {
            hindProgressDialog();
            return;
        }
        // Stored even on failure; on an error, clesrView sets the config to null again.
        mEncodeInfo = encodeInfo;
        mEncodeCapabilities = encodeCapabilities;
        if (errorCode == 0) {
            // Repainting keeps the current stream tab and channel.
            insertView(mIsMain, mCurChannel);
        } else {
            clesrView();
            showToast(ErrorHelper.getError(20003, this));
        }
        hindProgressDialog();
    }

    /**
     * This screen does nothing when the plain set-config result arrives; saving uses the EX
     * variant.
     */
    @Override
    public void onSetEncodeConfig(int errorCode) {
        
    }
    
    @Override
    public void onSetEncodeConfigEX(int errorCode) {
        if (isFinishing()) {
            hindProgressDialog();
            return;
        }
        if (errorCode == 0) {
            // On success the new name is saved to ChannelManager and the lists are reloaded, so
            // the picker titles and the shown name match the device.
            ChannelManager.instance().updateChannelName(mChannelNameText.getText().toString().trim(), mDevice.getId(), mCurChannel);
            getChannelNames();
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorHelper.getError(20004, this));
            
        }
        hindProgressDialog();
        // Cleared after both success and failure, so saving can be tried again.
        mIsDialogShow = false;
    }

    /**
     * This screen does nothing when this result arrives; its config comes from onGetEncodeConfig.
     */
    @Override
    public void onGetEncodeConfigEX(int errorCode, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> channelNamesList) {
        
    }
    
}
