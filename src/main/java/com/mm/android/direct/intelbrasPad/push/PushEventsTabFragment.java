/*
 * Hosts the screen for one push event, with three tabs: recorded playback, snapshot image and live
 * preview. Each tab replaces the child fragment in R.id.fragment_content and marks only its own
 * button as selected. The push text comes from the "msg" argument and the starting tab from
 * "pushType". The playback tab turns the message into a channel id and a time window around the
 * event, and the live tab passes the message, type and a duration. While isRequest is set, every
 * tab switch does nothing. Orientation is reported to the activity as message 31, and messages
 * from the activity are forwarded to the child fragment being shown.
 */
package com.mm.android.direct.intelbrasPad.push;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.localSetting.LocalSettingManager;
import com.mm.android.direct.intelbrasPad.playback.PlaybackFragment;
import com.mm.android.direct.intelbrasPad.playback.PlaybackImageFragment;
import com.mm.android.direct.intelbrasPad.preview.LivePreviewFragment;
import com.mm.android.direct.intelbrasPad.utility.TimeUtils;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushEventsTabFragment extends BaseFragment implements BaseFragment.onKeyDownLister {
    /**
     * The tab view clicked last. It starts null, so the first click on the tab opened by
     * showFragmentByType still passes the same-tab check and rebuilds that child.
     */
    private View currentTag;
    
    private RelativeLayout titleLayout;
    
    private Button videoTag;
    
    private ImageView back;
    
    private Button photoTag;
    
    private Button liveTag;
    
    private String pushMsg;
    
    private int pushType;
    
    private boolean isRequest;
    
    private Activity mActivity;
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            // Clicks the guard reports as too quick are dropped, which keeps one tap from
            // committing two fragment transactions.
            if (!UIUtility.isFastDoubleClick(arg0.getId())) {
                System.gc();
                // A repeat click on the current tag is ignored, so the child fragment shown is not
                // rebuilt.
                if (currentTag == arg0) {
                    return;
                }else {
                    currentTag = arg0;
                }
                if (back == arg0) {
                    getFragmentManager().popBackStack();
                } else if (videoTag == arg0) {
                    showVideoFragment();
                } else if (photoTag == arg0) {
                    showPhotoFragment();
                } else if(liveTag == arg0){
                    showLiveFragment();
                }
                
            }

        }
    };
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_events_tab_layout, container, false);
        
        // Arguments must be set, because getArguments() is dereferenced here and again in
        // showFragmentByType.
        boolean is_port = getArguments().getBoolean("is_port");
        Configuration config = getActivity().getResources().getConfiguration();
        // Portrait always forces true, while in landscape the caller's "is_port" value is kept.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            is_port = true;
        }
        sendMsgToActivity(is_port);
        initTitle(view);
        // This must run after initTitle, because every show method sets the selected state of the
        // tab buttons that initTitle looks up.
        showFragmentByType();
        setOnBackKeyLister(this);
        return view;
    }

    private void showFragmentByType(){
        pushMsg = getArguments().getString("msg");
        if (pushMsg != null) {
            // If no type was given, the value 2 opens the live tab.
            pushType = getArguments().getInt("pushType", 2);
            switch (pushType) {
            case 0:
                showVideoFragment();
                break;
            case 1:
                showPhotoFragment();
                break;
            case 2:
                showLiveFragment();
                break;
            case 3:
                showLiveFragment();
                break;
           // Any type other than 0 or 1 opens the live tab, so 2, 3 and unknown values all end
           // here.
           default:
               showLiveFragment();
                
             
            };
            
        }else{
            showLiveFragment();
        }

        
    }
    
    private void initTitle(View view) {
        titleLayout = (RelativeLayout)view.findViewById(R.id.push_top);
        back = (ImageView)view.findViewById(R.id.title_back);
        videoTag = (Button)view.findViewById(R.id.tag_video);
        photoTag = (Button)view.findViewById(R.id.tag_photo);
        liveTag = (Button)view.findViewById(R.id.tag_live);
        

        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        liveTag.setOnClickListener(onClickListener);
    }
    
    /**
     * 切换到录像播放Fragment
     */
    private void showVideoFragment() {
        // While a request is pending, the button states and the child fragment are left unchanged.
        if(isRequest){
            return;
        }
        videoTag.setSelected(true);
        photoTag.setSelected(false);
        liveTag.setSelected(false);
        
        Fragment fragment = new PlaybackFragment();
        // The playback arguments come from parsing pushMsg, so this path depends on the message
        // having the field layout that prasePushMsg reads.
        Bundle bundle = prasePushMsg(pushMsg);
        fragment.setArguments(bundle);
        
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    /**
     * 切换到图片查看Fragment
     */

    private void showPhotoFragment() {
        if(isRequest){
            return;
        }
        videoTag.setSelected(false);
        photoTag.setSelected(true);
        liveTag.setSelected(false);
        Bundle bundle = new Bundle();
        bundle.putString("msg", pushMsg);
        bundle.putBoolean("isPushEvent", true);
        Fragment fragment = PlaybackImageFragment.crateInstance(bundle);
       
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();

    }

    /**
     * 切换远程直播Fragment
     */
    private void showLiveFragment() {
        if(isRequest){
            return;
        }
        videoTag.setSelected(false);
        photoTag.setSelected(false);
        liveTag.setSelected(true);
        
        Fragment fragment = new LivePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", pushMsg);
        
        // Every type except 3 is passed to the preview as 2, and the field itself is overwritten.
        // For example, a push of type 0 is sent as type 2 once the user moves to the live tab.
        if (pushType != 3) {
            pushType = 2;
        }
        
        // The same duration setting that sizes the playback window is passed as "pushTime".
        int mVideoTime = getPeriodTime();
        
        bundle.putBoolean("isPushEvent", true);
        bundle.putInt("pushType", pushType);
        bundle.putInt("pushTime", mVideoTime);
        
        fragment.setArguments(bundle);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations keep the title visible; only the flag sent to the activity differs.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.VISIBLE);
            sendMsgToActivity(false);
        } else { 
            titleLayout.setVisibility(View.VISIBLE);
            sendMsgToActivity(true);
        }
    }
    

    
    /**
     * 解析PushMsg
     */
    private Bundle prasePushMsg(String msg) {
        Bundle bundle = new Bundle();
        // The fields are separated by "::". Index 1 is the device id, 2 is the channel position
        // and 4 is the event time. A message with fewer than five fields, or with non-numeric ids,
        // throws here.
        String[] pushMsg = msg.split("::");
        int channelID = -1;
        
        String strDevID = pushMsg[1];
        String strChnNum =pushMsg[2];
        String strDateTime =pushMsg[4];
        int mDeviceId = Integer.parseInt(strDevID);
        List<Channel> channels = ChannelManager.instance().getChannelsByDid(mDeviceId);
        // The channel number is used as a position in the device's channel list. A position past
        // the end leaves the channel id at -1.
        if (channels.size() > Integer.parseInt(strChnNum)) {
            Channel channel = channels.get(Integer.parseInt(strChnNum));
            if (null != channel) {
                channelID = channel.getId();
            }
        }
        bundle.putInt("channelId", channelID);
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            // A parse failure returns the bundle without times or the push flag, so the playback
            // screen opens without playing.
            date = format.parse(strDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return bundle;
        }

        int mVideoTime = getPeriodTime();
        // The window is symmetric: the same mVideoTime is subtracted for the start and added for
        // the end. Its length is therefore twice the duration setting.
        Date nPBStartSec = TimeUtils.addDate(date, 13, -mVideoTime);
        Date nPBEndSec = TimeUtils.addDate(date, 13, mVideoTime);
        String startTime = TimeUtils.Date2String(nPBStartSec, "yyyy-MM-dd HH:mm:ss");
        String endTime = TimeUtils.Date2String(nPBEndSec, "yyyy-MM-dd HH:mm:ss");
        bundle.putString("startTime", startTime);
        bundle.putString("endTime", endTime);

        LogHelper.d("playback", "pushTime: " + "startTime:" + startTime + ",endTime:" + endTime, null);
        
        // The flag is set only after both times are stored, so a bundle with the flag always
        // carries a time window.
        bundle.putBoolean("isPushEvent", true);
        
        return bundle;
    }
    
    /**
     * Maps the stored push-duration mode to a length: 0 gives 15, 1 gives 30, 2 gives 60, 3 gives
     * 120 and 4 gives 300. Any other mode keeps 15. It needs mActivity, so it can only be called
     * after onCreate.
     */
    private int getPeriodTime(){
        int mVideoTime = 15;
        LocalSettingManager localSettingManager = LocalSettingManager.instance(mActivity.getSharedPreferences("dss_config", 0), null);
        int timeMode = localSettingManager.getPushDuration();
        // The manager is created from the "dss_config" preferences only to read this one value,
        // and is destroyed straight away.
        LocalSettingManager.destroy();
        switch (timeMode) {
        case 0:
            mVideoTime = 15;
            break;
        case 1:
            mVideoTime = 30;
            break;
        case 2:
            mVideoTime = 60;
            break;
        case 3:
            mVideoTime = 120;
            break;
        case 4:
            mVideoTime = 300;
            break;

        default:
            break;
        }
        return mVideoTime;
    }

    /**
     * While this is true, every tab switch returns early, including the first one made in
     * onCreateView.
     */
    public void setRequest(boolean isRequest){
        this.isRequest = isRequest;
    }
    
	@Override
	public void handleMessege(int msgid, Bundle data) {
		// Forwards the message to whatever fragment now fills the content area. That fragment must
		// be a BaseFragment.
		BaseFragment baseFragment = (BaseFragment) getChildFragmentManager()
				.findFragmentById(R.id.fragment_content);
		baseFragment.handleMessege(msgid, data);
	}
    
    @Override
	public boolean onBackPressed() {
		// The back key pops the parent fragment manager's back stack, and returning true marks the
		// key as handled.
		getFragmentManager().popBackStack();
		return true;
    }
    
    private void sendMsgToActivity(boolean is_port){
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_port", is_port);
        // Message 31 with "is_port" goes to the main fragment. PushFragment reacts to it by
        // switching between its one-pane and two-pane layouts.
        sendToActivity(31, bundle, R.id.main_fragment);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops back-key events from reaching this fragment once its view is
        // gone.
        setOnBackKeyLister(null);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
