/*
 * Edits one device channel's name and the encode settings of its main or extra stream, from encode
 * info, capabilities and video standard passed in the fragment arguments. Two copies of the encode
 * info are kept: mEncodeInfo holds confirmed values that the UI is drawn from and that Save sends,
 * while mTempEncodeInfo holds a candidate. Encode type, resolution and frame rate choices go into
 * the candidate, which GetEncodeCapsTask sends to the device. Only a successful reply copies the
 * candidate into mEncodeInfo, replaces the capabilities and redraws the UI. Saving sets the name
 * first and sends the encode info only after the name succeeds.
 */
package com.mm.android.direct.intelbrasPad.channelConfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerItem;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.channelConfig.param.LocalConfigCapUtil;
import com.mm.android.direct.intelbrasPad.channelConfig.param.ResolutionTransform;
import com.mm.android.direct.intelbrasPad.channelConfig.param.VideoStandar;
import com.mm.android.direct.intelbrasPad.channelConfig.task.GetEncodeCapsTask;
import com.mm.android.direct.intelbrasPad.channelConfig.task.SetChannelNameTask;
import com.mm.android.direct.intelbrasPad.channelConfig.task.SetEncodeInfoTask;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.android.direct.intelbrasPad.utility.CloneUtils;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.editText.ClearEditTex;
import com.mm.params.EncodeCapOption;
import com.mm.pc.loginManager.LoginDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the three task result listeners so each task can report back here; handleMessege
 * switches on the same numbers that goToSpinner passes as the spinner type.
 */
public class ChannelConfigFragment extends BaseFragment implements View.OnClickListener,GetEncodeCapsTask.OnGetEncodeCapsResultListener, SetEncodeInfoTask.OnSetEncodeInfoResultListener,SetChannelNameTask.OnSetChannelNameResultListener{    
    
    private ClearEditTex mChannelNameEditTex;
    
    private View mMainTab;
    private View mExtraTab;
    private View mEncodeTypeLayout;
    private TextView mEncodeTypeText;
    private ImageView mVideoSwitch;
    private ImageView mAudioSwitch;
    private View mResolutionLayout;
    private TextView mResolutionText;
    private View mFrameRateLayout;
    private TextView mFrameRateText;    
    private View mBitRateTypeLayout;
    private TextView mBitRateTypeText;
    private View mQualityLayout;
    private TextView mQualotyText;
    private ClearEditTex mBitRateEditTex;
    
    private List<String> mEncodeTypeList = new ArrayList<String>();
    private List<String> mResolutionList = new ArrayList<String>();
    private List<String> mFrameRateList = new ArrayList<String>();
    private List<String> mBitRateTypeList = new ArrayList<String>();
    private List<String> mQualityList = new ArrayList<String>();
    
    /**
     * Which stream tab is shown; it is set only inside setDateToUI, so it changes when a stream is
     * redrawn.
     */
    private boolean mIsMain = true;
    private int mChannelMun;    
    private String mChannelName;
    /**
     * Confirmed encode settings: the UI is drawn from it and Save sends it, and it is replaced by
     * a clone of the candidate after a successful capability query.
     */
    private CFG_ENCODE_INFO mEncodeInfo;
    /**
     * Candidate copy for edits that need a device query; a failed query resets it by cloning
     * mEncodeInfo again.
     */
    private CFG_ENCODE_INFO mTempEncodeInfo;
    /**
     * Per-stream capabilities; only element 0 of mainFormat and extraFormat is read, and the
     * object is swapped for the one returned by each successful query.
     */
    private EncodeCapabilities mEncodeCapabilities;
    private VideoStandar mVideoStandar;
    /**
     * Positions of the values now shown in the five lists; they preselect the spinner entry and
     * let handleMessege ignore a choice equal to the current one.
     */
    private int mCurEncodeTypeIndex;
    private int mCurResolutionIndex;
    private int mCurFrameRateIndex;
    private int mCurBitRateTypeIndex;
    private int mCurQualityIndex;
    
    private LoginDevice mLoginDevice;
    
    /**
     * Set when a spinner is opened and cleared when this fragment is shown again, so a second
     * spinner cannot be stacked on the first.
     */
    private boolean mIsGoingToSpinner=false;    
    private CommonTitle mTitle;

    /**
     * Views are bound before initDate runs, because initDate calls setDateToUI and sets the title,
     * and both write into those views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {                
        View viewToReturn = inflater.inflate(R.layout.channel_config_layout, container, false);
        initViewElement(viewToReturn);
        initDate(); 
        return viewToReturn;
    }
    
    /**
     * Showing the fragment again re-arms goToSpinner; hiding it calls hindSoftKeyboard.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        
        if(!hidden){            
            mIsGoingToSpinner=false;
        }
        
        if(hidden){
            hindSoftKeyboard();
        }
    }
    
    private void initViewElement(View rootView)
    {
        mChannelNameEditTex = (ClearEditTex)rootView.findViewById(R.id.devicemanager_name_edittext);
        
        mMainTab = rootView.findViewById(R.id.devicemanager_main_btn);
        mExtraTab = rootView.findViewById(R.id.devicemanager_extra_btn);
        mEncodeTypeLayout = rootView.findViewById(R.id.devicemanager_encode_layout);
        mEncodeTypeText = (TextView)rootView.findViewById(R.id.devicemanager_encode_text);
       
        mVideoSwitch = (ImageView)rootView.findViewById(R.id.devicemanager_video_switch);
        mAudioSwitch = (ImageView)rootView.findViewById(R.id.devicemanager_audio_switch);
        mResolutionLayout = rootView.findViewById(R.id.devicemanager_resolution_layout);
        mResolutionText = (TextView)rootView.findViewById(R.id.devicemanager_resolution_text);
        mFrameRateLayout = rootView.findViewById(R.id.devicemanager_framerate_layout);
        mFrameRateText = (TextView)rootView.findViewById(R.id.devicemanager_framerate_text);
        mBitRateTypeLayout = rootView.findViewById(R.id.devicemanager_bitratetype_layout);
        mBitRateTypeText = (TextView)rootView.findViewById(R.id.devicemanager_bitratetype_text);
        mQualityLayout = rootView.findViewById(R.id.devicemanager_quality_layout);
        mQualotyText = (TextView)rootView.findViewById(R.id.devicemanager_quality_text);
        mBitRateEditTex = (ClearEditTex)rootView.findViewById(R.id.devicemanager_biterate_edittext);
        
        // Every clickable row and switch goes to this fragment's onClick, which dispatches by view
        // id.
        mMainTab.setOnClickListener(this);
        mExtraTab.setOnClickListener(this);
        mEncodeTypeLayout.setOnClickListener(this);
        mVideoSwitch.setOnClickListener(this);
        mAudioSwitch.setOnClickListener(this);
        mResolutionLayout.setOnClickListener(this);
        mFrameRateLayout.setOnClickListener(this);
        mBitRateTypeLayout.setOnClickListener(this);
        mQualityLayout.setOnClickListener(this);
        
        mMainTab.setOnClickListener(this);
        mExtraTab.setOnClickListener(this);
        mEncodeTypeLayout.setOnClickListener(this);
        
        initTitle(rootView);
    }

    private void initTitle(View rootView)
    {
        mTitle = (CommonTitle)rootView.findViewById(R.id.common_title);

        // Back pops the fragment back stack.
        mTitle.setLeftListener(new TitleClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().popBackStack();
                getFragmentManager()
                    .beginTransaction()
                    .remove(ChannelConfigFragment.this);
            }
        });
        
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightIcon(R.drawable.common_title_save);
        // Save runs in a fixed order: validate the name, validate the bit rate against the shown
        // tab's capabilities, write the bit rate into mEncodeInfo, then start the name task. The
        // encode info is sent only from onSetChannelNameResult.
        mTitle.setRightListener(new TitleClickListener()
        {
            @Override
            public void onClick(View view){
                String channelName = mChannelNameEditTex.getText().toString().trim();
                if(!validChannelName(channelName)){
                    return;
                }
                EncodeCapOption encodeOption = null;
                CFG_VIDEOENC_OPT encOption = null;
                if(mIsMain){
                    encodeOption = mEncodeCapabilities.mainFormat[0];
                    encOption = mEncodeInfo.stuMainStream[0];
                }else{
                    encodeOption = mEncodeCapabilities.extraFormat[0];
                    encOption = mEncodeInfo.stuExtraStream[0];
                }
                
                if(validBitRate(encodeOption)){
                    // The typed bit rate goes only into mEncodeInfo, which is the copy
                    // SetEncodeInfoTask later sends.
                    int curBitRate = Integer.valueOf(mBitRateEditTex.getText().toString().trim());
                    encOption.stuVideoFormat.nBitRate = curBitRate;
                    // This dialog stays up through both tasks; it is dismissed in
                    // OnSetEncodeInfoResult, or in onSetChannelNameResult when the name fails or
                    // the fragment is not visible.
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    SetChannelNameTask naterTask = new SetChannelNameTask(
                            mLoginDevice,mChannelMun, channelName, ChannelConfigFragment.this);
                    naterTask.execute();
                    
                }
            }            
        });
    }

    /**
     * Reads the values passed in the arguments; without arguments, or when no logged-in device
     * matches the id, nothing is drawn.
     */
    private void initDate()
    {
        Bundle arguments = getArguments();
        if(arguments != null){
            int deviceID = arguments.getInt("deviceId");
            mChannelMun = arguments.getInt("channelNum");
            mChannelName = arguments.getString("channelName");
            mEncodeInfo = (CFG_ENCODE_INFO) arguments.getSerializable("encodeInfo");            
            // The candidate starts as a clone, so edits to it do not reach mEncodeInfo until a
            // query succeeds.
            mTempEncodeInfo = CloneUtils.clone(mEncodeInfo);
            mEncodeCapabilities = (EncodeCapabilities) arguments.getSerializable("capabilities");
            mVideoStandar = (VideoStandar) arguments.getSerializable("videoStander");
            
            mLoginDevice = DeviceManager.instance().getLoginDeviceById(deviceID);
            if(mLoginDevice!=null){
                // Both lists must be loaded before setDateToUI, which indexes into them by the
                // stored bit rate control and quality values.
                mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
                mQualityList = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
                               
                // The extra stream tab is the one shown first.
                setDateToUI(false);
                mTitle.setTitleText(mChannelName);
            }
        }
    }
    
    /**
     * Redraws every field for one stream from mEncodeInfo and that stream's capabilities, selects
     * the matching tab, sets mIsMain and rebuilds the encode type, resolution and frame rate
     * lists. Each redraw also resets the name field to mChannelName.
     */
    private void setDateToUI(boolean isMain)
    {
        //channel name        
        mChannelNameEditTex.setText(mChannelName);
        
        //channel encode stream
        CFG_VIDEOENC_OPT encOption = null;//encode info
        EncodeCapOption encodeOption = null;//encode Capabilities
        if(isMain){
            encOption = mEncodeInfo.stuMainStream[0];
            encodeOption = mEncodeCapabilities.mainFormat[0];
            mMainTab.setSelected(true);
            mExtraTab.setSelected(false);
            mIsMain = true;
        }else{
            encOption = mEncodeInfo.stuExtraStream[0];
            encodeOption = mEncodeCapabilities.extraFormat[0];
            mMainTab.setSelected(false);
            mExtraTab.setSelected(true);
            mIsMain = false;
        }
        
        //encode type
        mEncodeTypeList = encodeOption.VideoCompressionTypes;
        String encodeTypeStr = "";
        // The stored compression value indexes ECNAME to get a name; when the capability list
        // lacks that name, the text stays empty and mCurEncodeTypeIndex keeps its earlier value.
        if(mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[encOption.stuVideoFormat.emCompression])){
            int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.ECNAME[encOption.stuVideoFormat.emCompression]);
            encodeTypeStr = mEncodeTypeList.get(index);    
            mCurEncodeTypeIndex = index;
        }
        
        // emProfile is one-based, matching updateEncodeType, which stores i+1; for example,
        // emProfile 2 looks up MODEPROFILE[1], and if the list contains that name it replaces the
        // H.264 or empty entry.
        if((encodeTypeStr.equals("")||encodeTypeStr.equals("H.264"))&&encOption.stuVideoFormat.abProfile){                                           
            if(mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[encOption.stuVideoFormat.emProfile-1]))
            {
                int index = mEncodeTypeList.indexOf(LocalConfigCapUtil.MODEPROFILE[encOption.stuVideoFormat.emProfile-1]);
                encodeTypeStr = mEncodeTypeList.get(index);
                mCurEncodeTypeIndex = index;
            }                                            
        }        
        mEncodeTypeText.setText(encodeTypeStr);
        
        //video switch
        mVideoSwitch.setSelected(encOption.bVideoEnable);
        
        //audio switch
        if(encOption.bVideoEnable==false){
            mAudioSwitch.setSelected(false);
        }else{
            mAudioSwitch.setSelected(encOption.bAudioEnable);
        }
        
        //resolution
        mResolutionList = encodeOption.VideoResolutionTypes;
        // The stored size is turned into a label and matched against the list; if there is no
        // match, the label is still shown but mCurResolutionIndex keeps its earlier value.
        int width = encOption.stuVideoFormat.nWidth;
        int height = encOption.stuVideoFormat.nHeight;
        String resolutionStr = ResolutionTransform.getImageSizeStr(width, height);
        for (int i = 0; i < mResolutionList.size(); i++)
        {
            if(mResolutionList.get(i).equals(resolutionStr))
            {
                mCurResolutionIndex=i;
                break;
            }
        }
        mResolutionText.setText(resolutionStr);
        
        //frame rate
        mFrameRateList.clear();
        int maxFrameRate = encodeOption.FPSMax;
        for (int i = 1; i <= maxFrameRate; i++)
        {
            mFrameRateList.add(String.valueOf(i));
        }
        int frameRate = (int) encOption.stuVideoFormat.nFrameRate;
        frameRate=frameRate>maxFrameRate?maxFrameRate:frameRate;
        mCurFrameRateIndex = frameRate-1;
        mFrameRateText.setText(String.valueOf(frameRate));
        
        //bit rate type
        int bitRateType = encOption.stuVideoFormat.emBitRateControl;        
        // emBitRateControl is used directly as a list position, and position 0 hides the quality
        // row here, just as it does in updateBitRateType.
        mCurBitRateTypeIndex = bitRateType;        
        // Quality stays hidden for MJPEG whatever the bit rate type.
        if(!encodeTypeStr.equals("MJPEG")&&mCurBitRateTypeIndex!=0){
            setQualiyEnable(true);
        }
        else{
            setQualiyEnable(false);
        }
        mBitRateTypeText.setText(mBitRateTypeList.get(mCurBitRateTypeIndex));
        
        //quality
        mCurQualityIndex = encOption.stuVideoFormat.emImageQuality-1;
        int index = mCurQualityIndex>mQualityList.size()-1?mQualityList.size()-1:mCurQualityIndex;
        mQualotyText.setText(mQualityList.get(index));
        
        //bit rate
        int bitRate = encOption.stuVideoFormat.nBitRate;
        int minBitRate = encodeOption.BitRateMin;
        int maxBitRate = encodeOption.BitRateMax;
        bitRate = bitRate<minBitRate?minBitRate:bitRate;
        bitRate = bitRate>maxBitRate?maxBitRate:bitRate;
        mBitRateEditTex.setText(String.valueOf(bitRate));
        
    }    
    
    /**
     * Either tab button flips to the other stream. The typed bit rate is first validated and
     * written into both copies so it survives the redraw, and an invalid value blocks the switch.
     */
    private void setTabChanged(){
        CFG_VIDEO_FORMAT tempFormat = getVideoFormatByStreamType(mIsMain, mTempEncodeInfo);
        CFG_VIDEO_FORMAT format = getVideoFormatByStreamType(mIsMain, mEncodeInfo);
        EncodeCapOption encodeCapabilities;
        if(mIsMain){
            encodeCapabilities = mEncodeCapabilities.mainFormat[0];
        }else{
            encodeCapabilities = mEncodeCapabilities.extraFormat[0];
        }
        if(validBitRate(encodeCapabilities)){
            int curBitRate = Integer.valueOf(mBitRateEditTex.getText().toString().trim());
            tempFormat.nBitRate = curBitRate;
            format.nBitRate = curBitRate;
            setDateToUI(!mIsMain);
        }
    }
    
    /**
     * Passes without checks when the bit rate type row is GONE. Otherwise it rejects empty text
     * and any value outside the inclusive capability range; for example, with 32 to 6144, 6145
     * fails and 6144 passes. On failure it shows a toast and focuses the field.
     */
    private boolean validBitRate(EncodeCapOption encodeCapabilities){
        boolean value = true;
        if(mBitRateTypeLayout.getVisibility()==View.GONE){
            return value;
        }
        if(mBitRateEditTex.getText().toString()==null||
            mBitRateEditTex.getText().toString().trim().length()<=0){
            showToast(getString(R.string.remote_chn_bit_rate_not_null));
            mBitRateEditTex.requestFocus();
            value = false;
        }else{
            int curBitRate = Integer.valueOf(mBitRateEditTex.getText().toString().trim());
            int minBitRate = encodeCapabilities.BitRateMin;
            int maxBitRate = encodeCapabilities.BitRateMax;
            if(curBitRate>maxBitRate||curBitRate<minBitRate){
                String bitRateRange = getString(R.string.remote_chn_bit_rate_range) + " " + minBitRate + "~" + maxBitRate;
                showToast(bitRateRange);
                mBitRateEditTex.requestFocus();
                value = false;
            }
        }
        return value;
    }
    
    /**
     * Accepts a name only if it is non-empty, passes UIUtility.stringFilter and takes at most 64
     * bytes in UTF-8. Twenty-two CJK characters at three bytes each make 66 bytes, so they are
     * rejected. Each failure shows a toast and focuses the name field.
     */
    private boolean validChannelName(String channelName){
        boolean value = false;
        if(channelName==null||channelName.length()<=0){
            showToast(getString(R.string.remote_chn_chn_name_null));
            mChannelNameEditTex.requestFocus();
        }else{
          if(!UIUtility.stringFilter(channelName)){
              showToast(getString(R.string.common_name_invalid));
              mChannelNameEditTex.requestFocus();
          }else{
              try {
                byte[] nameBytes = channelName.getBytes("utf-8");
                if(nameBytes.length>64){
                    showToast(getString(R.string.remote_chn_chn_name_too_long));
                    mChannelNameEditTex.requestFocus();
                }else{
                    value = true;
                }
            } catch (UnsupportedEncodingException e) {
                showToast(getString(R.string.common_msg_unknow_error));
                mChannelNameEditTex.requestFocus();
            }
          }
        }
        return value;
    }

    /**
     * when changing the video enable, set relative properties with linkage.
     * 
     * @param view
     */
    private void updateVideoEnable(View view)
    {
        // The new state is the opposite of what the switch showed, and it is written into both
        // copies so a later query or save keeps it.
        boolean videoEnble = view.isSelected() ? false : true;

        CFG_VIDEOENC_OPT encodeInfoStream = getVideoEncOptionByStreamType(mIsMain, mEncodeInfo);

        CFG_VIDEOENC_OPT videoEncOptionTemp = getVideoEncOptionByStreamType(mIsMain, mTempEncodeInfo);

        encodeInfoStream.bVideoEnable = videoEnble;
        videoEncOptionTemp.bVideoEnable = videoEnble;
        view.setSelected(videoEnble);

        // Turning video off forces audio off in both copies; turning it back on leaves audio off.
        if (!videoEnble)
        {
            encodeInfoStream.bAudioEnable = false;
            videoEncOptionTemp.bAudioEnable = false;
            mAudioSwitch.setSelected(false);
        }
    }
    
    /**
     * when changing the audio enable, only allowed while video is enabled.
     * 
     * @param view
     */
    private void updateAudioEnable(View view)
    {
        CFG_VIDEOENC_OPT encodeInfoStream = getVideoEncOptionByStreamType(mIsMain, mEncodeInfo);
        CFG_VIDEOENC_OPT videoEncOptionTemp = getVideoEncOptionByStreamType(mIsMain, mTempEncodeInfo);

        // Audio clicks are ignored while video is off in mEncodeInfo.
        boolean videoEnble = encodeInfoStream.bVideoEnable;
        if (videoEnble)
        {
            boolean audioEnble = view.isSelected() ? false : true;
            encodeInfoStream.bAudioEnable = audioEnble;
            videoEncOptionTemp.bAudioEnable = audioEnble;
            view.setSelected(audioEnble);
        }
    }
    
    /**
     * Resets abProfile, then maps the chosen name to a compression index through ECNAME. A name
     * found in MODEPROFILE instead sets compression 7 with profile i+1. Only the candidate
     * changes; the UI and mCurEncodeTypeIndex update when OnGetEncodeCapsResult redraws.
     */
    private void updateEncodeType(int index){
        CFG_VIDEO_FORMAT videoFormatTemp = getVideoFormatByStreamType(mIsMain, mTempEncodeInfo);
        videoFormatTemp.abProfile = false;
        for (int i = 0; i < LocalConfigCapUtil.ECNAME.length; i++)
        {
            if(LocalConfigCapUtil.ECNAME[i].equals(mEncodeTypeList.get(index))){
                videoFormatTemp.emCompression = i;
                break;
            }
        }
        
        for (int i = 0; i < LocalConfigCapUtil.MODEPROFILE.length; i++)
        {
            if(LocalConfigCapUtil.MODEPROFILE[i].equals(mEncodeTypeList.get(index))){            
                videoFormatTemp.emCompression = 7;
                videoFormatTemp.abProfile = true;
                videoFormatTemp.emProfile = i+1;
                break;
            }
        }
        showProgressDialog(getString(R.string.common_msg_wait), false);
        GetEncodeCapsTask encodeTask = new GetEncodeCapsTask(mLoginDevice, mChannelMun, mTempEncodeInfo, this); 
        encodeTask.execute();
        
    }
    
    /**
     * The label is turned back into a width and height using the video standard that came with the
     * arguments.
     */
    private void updateResolution(int index){
        CFG_VIDEO_FORMAT videoFormatTemp = getVideoFormatByStreamType(mIsMain, mTempEncodeInfo);
        String str = mResolutionList.get(index);
        int[] widthHeight = ResolutionTransform.GetWidthHeight(str, mVideoStandar.videoStandar);
        videoFormatTemp.nWidth = widthHeight[0];
        videoFormatTemp.nHeight = widthHeight[1];
        
        showProgressDialog(getString(R.string.common_msg_wait), false);
        GetEncodeCapsTask encodeTask = new GetEncodeCapsTask(mLoginDevice, mChannelMun, mTempEncodeInfo, this); 
        encodeTask.execute();
    }
    
    /**
     * Inverse of the list built in setDateToUI: position 24 becomes rate 25.
     */
    private void updateFrameRate(int index){
        CFG_VIDEO_FORMAT videoFormatTemp = getVideoFormatByStreamType(mIsMain, mTempEncodeInfo);
        videoFormatTemp.nFrameRate = index+1;
        
        showProgressDialog(getString(R.string.common_msg_wait), false);
        GetEncodeCapsTask encodeTask = new GetEncodeCapsTask(mLoginDevice, mChannelMun, mTempEncodeInfo, this); 
        encodeTask.execute();
        
    }

    /**
     * Bit rate type needs no device query: it goes into both copies at once, and only its text and
     * the quality row's visibility are updated.
     */
    private void updateBitRateType(int index){
        mCurBitRateTypeIndex = index;
        CFG_VIDEO_FORMAT videoFormatTemp = getVideoFormatByStreamType(mIsMain, mTempEncodeInfo);
        CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(mIsMain, mEncodeInfo);
        videoFormatTemp.emBitRateControl = index;
        videoFormat.emBitRateControl = index;
        mBitRateTypeText.setText(mBitRateTypeList.get(index));
        if(index==0){
            setQualiyEnable(false);
        }else{
            setQualiyEnable(true);
        }
    }
   
    private void setQualiyEnable(boolean value){
        if(!value){
            mQualityLayout.setVisibility(View.GONE);
        }else{
            mQualityLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Stored one-based in both copies, so position 0 becomes quality 1, which setDateToUI reads
     * back as position 0.
     */
    private void updateQuality(int index){
        mCurQualityIndex=index;
        CFG_VIDEO_FORMAT videoFormatTemp = getVideoFormatByStreamType(mIsMain, mTempEncodeInfo);
        CFG_VIDEO_FORMAT videoFormat = getVideoFormatByStreamType(mIsMain, mEncodeInfo);
        videoFormatTemp.emImageQuality = index+1;
        videoFormat.emImageQuality = index+1;
        
        mQualotyText.setText(mQualityList.get(index));
    }

    /**
     * get the CFG_VIDEO_FORMAT by stream type.
     * 
     * @param isMainStream
     * @param encodeInfo
     * @return
     */
    private CFG_VIDEO_FORMAT getVideoFormatByStreamType(boolean isMainStream, CFG_ENCODE_INFO encodeInfo)
    {
        // Element 0 of the chosen stream array is used.
        CFG_VIDEO_FORMAT videoFormat = null;
        if (isMainStream)
        {
            videoFormat = encodeInfo.stuMainStream[0].stuVideoFormat;
        }
        else
        {
            videoFormat = encodeInfo.stuExtraStream[0].stuVideoFormat;
        }

        return videoFormat;
    }
    
    /**
    * get the CFG_VIDEOENC_OPT by stream type.
    * 
    * @param isMainStream
    * @param encodeInfo
    * @return
    */
    private CFG_VIDEOENC_OPT getVideoEncOptionByStreamType(boolean isMainStream, CFG_ENCODE_INFO encodeInfo)
    {
        // Element 0 of the chosen stream array is used, as in getVideoFormatByStreamType.
        CFG_VIDEOENC_OPT encOption = null;
        if (isMainStream)
        {
            encOption = encodeInfo.stuMainStream[0];
        }
        else
        {
            encOption = encodeInfo.stuExtraStream[0];
        }

        return encOption;
    }
    
    private void switchContent(Fragment fragment){
        // Works in the parent fragment's child manager: it hides the fragment in the
        // right_fragment container and adds the spinner to the spinner_fragment container. The
        // back stack entry lets back undo both steps.
        FragmentManager fm = getParentFragment().getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();          
        Fragment oldFragment = fm.findFragmentById(R.id.right_fragment);
        fragmentTransaction.hide(oldFragment);       
        fragmentTransaction.add(R.id.spinner_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss commits even after the activity has saved its state, instead of
        // throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Returns at once while a spinner is already open. Each item carries its list position, which
     * handleMessege reads back as "position", and the entry at selectedId is pre-checked.
     */
    private void goToSpinner(List<String> srcList,int selectedId, String title, int type){
        if(!mIsGoingToSpinner){
            mIsGoingToSpinner=true;
        }else{
            return;
        }
        List<SpinnerItem> dataSource = new ArrayList<SpinnerItem>();
        for (int i = 0; i < srcList.size(); i++)
        {
            SpinnerItem item = new SpinnerItem(srcList.get(i), i);
            if(i==selectedId){
                item.isChecked = true;
            }
            dataSource.add(item);   
        }
        SpinnerAdapter adapter = new SpinnerAdapter(dataSource, false, getActivity());
        CommonSpinnerFragment spinnerFragment = CommonSpinnerFragment.createInstance(adapter);
        Bundle bundle = CommonSpinnerFragment.getBundleByParams(title, false, type);
        spinnerFragment.setArguments(bundle);
        
        switchContent(spinnerFragment);
    }
    
    /**
     * Reads the chosen "position" and calls the matching update method only when the choice
     * differs from the current index. Null data is ignored.
     */
    @Override
    public void handleMessege(int eventId, Bundle data)
    {
        if(data != null)
        {
            int index = data.getInt("position");
            switch(eventId){
                case 15:
                    if(index!=mCurEncodeTypeIndex){
                        updateEncodeType(index);
                    }
                    break;
                case 16:
                    if(index!=mCurResolutionIndex){
                        updateResolution(index);
                    }
                    break;
                case 17:
                    if(index!=mCurFrameRateIndex){
                        updateFrameRate(index);
                    }
                    break;
                case 18:
                    if(index!=mCurBitRateTypeIndex){
                        updateBitRateType(index);
                    }
                    break;
                case 19:
                    if(index!=mCurQualityIndex){
                        updateQuality(index);
                    }
                    break;
            }
           
        }
    }
    
    @Override
    public void onClick(View view)
    {
        int viewID = view.getId();
        // Repeated taps on the same view in quick succession are dropped.
        if (UIUtility.isFastDoubleClick(viewID))
        {
            return;
        }
        switch (viewID)
        {
            case R.id.devicemanager_main_btn:
            case R.id.devicemanager_extra_btn:               
                setTabChanged();
                break;
            case R.id.devicemanager_encode_layout:                
                goToSpinner(mEncodeTypeList,mCurEncodeTypeIndex,
                    UIUtility.removeColon(getString(R.string.remote_chn_encode_type)),
                    15);
                break;
            case R.id.devicemanager_video_switch:
                updateVideoEnable(view);
                break;
            case R.id.devicemanager_audio_switch:
                updateAudioEnable(view);
                break;
            case R.id.devicemanager_resolution_layout:
                goToSpinner(mResolutionList, mCurResolutionIndex,
                    UIUtility.removeColon(getString(R.string.remote_chn_resolution)),
                    16);
                break;
            case R.id.devicemanager_framerate_layout:
                goToSpinner(mFrameRateList, mCurFrameRateIndex,
                    UIUtility.removeColon(getString(R.string.remote_chn_frame_rate)),
                    17);
                break;
            case R.id.devicemanager_bitratetype_layout:
                goToSpinner(mBitRateTypeList, mCurBitRateTypeIndex,
                    UIUtility.removeColon(getString(R.string.remote_chn_bit_rate_type)),
                    18);
                break;
            case R.id.devicemanager_quality_layout:
                goToSpinner(mQualityList, mCurQualityIndex,
                    UIUtility.removeColon(getString(R.string.remote_chn_img_quality)),
                    19);
                break;
            default:
                break;
        }
    }
    
    /**
     * When the fragment is not visible, only the dialog is dismissed. On failure the candidate is
     * reset from mEncodeInfo. On success the candidate becomes the confirmed copy, the returned
     * capabilities replace the old ones and the same tab is redrawn, which rebuilds the lists and
     * indexes.
     */
    @Override
    public void OnGetEncodeCapsResult(int result, int channelNum, CFG_ENCODE_INFO virtualDvrEncodeInfo,
            EncodeCapabilities encodeCapaVDVR, VideoStandar videoStander)
    {
        if(!isVisible()){
            hindProgressDialog();
        }else{
            hindProgressDialog();
            if(result!=0){
                showToast(ErrorHelper.getError(20003, getActivity()));
                mTempEncodeInfo = CloneUtils.clone(mEncodeInfo);
            }else{
                mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
                mEncodeCapabilities = encodeCapaVDVR;
                setDateToUI(mIsMain);
            }
        }
    }

    /**
     * Last step of Save; it dismisses the dialog opened by the Save button.
     */
    @Override
    public void OnSetEncodeInfoResult(int result)
    {
        hindProgressDialog();
        if (result == 0)
        {
            showToast(getString(R.string.common_msg_save_cfg_success));
        }
        else
        {
            showToast(ErrorHelper.getError(20004, getActivity()));
        }
    }

    /**
     * After the name succeeds, this starts the encode task with mEncodeInfo. It then stores the
     * name in mChannelName, in ChannelManager and in the title without waiting for the encode
     * result, so a failed encode save leaves the new name in place.
     */
    @Override
    public void onSetChannelNameResult(int result)
    {
        if(!isVisible()){
            hindProgressDialog();
        }else{
            if (result == 0)
            { 
                SetEncodeInfoTask task = new SetEncodeInfoTask(mLoginDevice,
                        mChannelMun, mEncodeInfo, this);
                task.execute();
                mChannelName = mChannelNameEditTex.getText().toString().trim();
                //update the channel name to DB.
                ChannelManager.instance().updateChannelName(mChannelName,mLoginDevice.getId(),mChannelMun);
                mTitle.setTitleText(mChannelName);
            }
            else
            {
                hindProgressDialog();
                showToast(ErrorHelper.getError(20004, getActivity()));
            }
        }
    }


}
