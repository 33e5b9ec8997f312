/*
 * Shows a push alarm as a slideshow of downloaded pictures covering a window around the alarm
 * time, with one control bar for portrait and one for landscape. On creation it builds a
 * PlaybackImageManager with itself as the callback. openPush then parses the push message on a
 * worker thread, sets the time slice and a local picture folder, and asks the manager to play. The
 * manager reports back through the callback methods, most of which post to the UI thread before
 * touching views, while button clicks and seeks go the other way into the manager. On destroy the
 * download stops and the device's login handle is released.
 */
package com.mm.android.direct.intelbrasPad.playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.localFile.LocalFilePicFragment;
import com.mm.android.direct.intelbrasPad.localFile.ui.PlayBackControlBar;
import com.mm.android.direct.intelbrasPad.push.PushEventsTabFragment;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.MusicTool;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.pc.camera.Time;
import com.mm.pc.loginManager.LoginHandleManager;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PlaybackImageFragment extends BaseFragment implements PlaybackImageCallBack,
                                                        PlayBackControlBar.ControlListener {
    private static final String TAG = "PlayBackImage";
    /**
     * One bar for each orientation; setConfiguration shows one and hides the other.
     */
    private PlayBackControlBar mPortCtrl, mLandCtrl;
    /**
     * The visible bar. It is null until setConfiguration first runs, and seek math, clearing and
     * progress updates all read it.
     */
    private PlayBackControlBar mCurrentCtrl;
    /**
     * Container of the picture and toolbar, resized by setConfiguration.
     */
    private RelativeLayout mPlayWindowAndToolBar;
    /**
     * Last decoded picture; while it is null, onSnapClick does nothing.
     */
    private Bitmap mBitmap;
    private ImageView mImageView;
    private TextView mTextView;
    private Activity mActivity;
    /** 用于标记图片播放时间 */
    private int mPlaybackTime = 30;
    /** 用于记录当前显示是否是PUSH事件 */
    private boolean mIsPushEvent = false;
    /**
     * Set by getSurfaceSize: true when the width does not exceed the height, so a square screen
     * counts as portrait.
     */
    private boolean mIsPortrait = false;
    /** 用于存储PUSH消息 */
    private String mPushMsg = null;
    /** 用于存储图片路径 */
    private String mFilePath = null;
    /**
     * Created in initData; downloads and plays the pictures and calls back into this fragment.
     */
    private PlaybackImageManager mManager = null;
    /**
     * Parsed from the push message in openPush; onDestroyView releases the login handle under this
     * id, so it stays 0 if no push was opened.
     */
    private int mDeviceId;

    /**
     * Passes the bundle on as the fragment's arguments; checkPush later reads isPushEvent,
     * pushTime and msg from it.
     */
    public static PlaybackImageFragment crateInstance(Bundle data) {
        PlaybackImageFragment fragment = new PlaybackImageFragment();
        fragment.setArguments(data);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playback_image_fragment_layout, null);
        // Data must be set up before the views, since setConfiguration reads mActivity and the
        // push flag (push mode narrows the portrait window).
        initData();
        initViewElement(v);
        Bundle bundle = getArguments();
        // Without arguments no push is opened.
        if (null != bundle) {
            // Runs after initViewElement because openPush clears mCurrentCtrl, which exists only
            // once setConfiguration has run.
            checkPush(bundle);
        }
        return v;
    }
    
    private void initData() {
        mActivity = getActivity();
        // checkPush reads the same key again later; this early read feeds only the window sizing.
        mIsPushEvent = getArguments() != null && getArguments().getBoolean("isPushEvent", false);
        MusicTool.get().SetRes(0, R.raw.capture);
        // The manager takes this fragment as its PlaybackImageCallBack, so every progress and
        // error report arrives in the methods below.
        mManager = new PlaybackImageManager(this, mActivity);
    }
    
    /**
     * Returns the play window's width and height in pixels, or MATCH_PARENT for both in landscape.
     * In portrait the height is width*10/13; push mode first takes the push-mode left margin off
     * the width.
     */
    private int[] getSurfaceSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        mIsPortrait = screenWidth <= screenHeight;
        int[] params = new int[2];
        if (mIsPushEvent) {
            if (mIsPortrait) {
                params[0] = screenWidth
                        - getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
                // Integer division truncates: a width of 700 after the margin gives 7000/13, which
                // is 538.
                params[1] = params[0]*10/13;
            } else {
                params[0] = ViewGroup.LayoutParams.MATCH_PARENT;
                params[1] = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (mIsPortrait) {
                params[0] = screenWidth;
                params[1] = screenWidth*10/13;
            } else {
                params[0] = ViewGroup.LayoutParams.MATCH_PARENT;
                params[1] = ViewGroup.LayoutParams.MATCH_PARENT;
            }

        }
        return params;
    }
    /**
     * 检测是否带有PUSH信息
     * 
     * @param bundle
     */
    private void checkPush(Bundle bundle) {
        // Absent keys fall back to a non-push bundle and a 30-second half-window.
        mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        mPlaybackTime = bundle.getInt("pushTime", 30);
        if (mIsPushEvent) {
            mPushMsg = bundle.getString("msg");
            // A non-push bundle loads nothing.
            openPush();
        }
    }

    /**
     * 打开PUSH信息
     */
    protected void openPush() {
        // Marks a request as running on a PushEventsTabFragment parent; notifyError,
        // startShowPicture and onDestroyView clear it again.
        setRequest(true);
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // Clears the active bar before the new slice arrives.
        resert();
        // Parsing, folder creation and the manager call run here, off the UI thread; view updates
        // are posted back with runOnUiThread.
        new Thread() {
            public void run() {
                LogHelper.d(TAG, "statrt download:", null);
                // The message is split on "::", and parts 1, 2, 4 and 5 give the device id,
                // channel, alarm time and push id, so it must have at least six parts.
                String[] pushMsg = mPushMsg.split("::");
                String strDevID = pushMsg[1];
                String strChnNum = pushMsg[2];
                String strDateTime = pushMsg[4];
                String pushId = pushMsg[5];

                Time alarmTime = null;
                try {
                    alarmTime = new Time(strDateTime, "yyyy-MM-dd HH:mm:ss",
                            Locale.US);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Closes the wait dialog and clears the request flag on the UI thread.
                    notifyError(0, 0);
                    return;
                }
                // alarmTime is set here, since a failed parse returns above.
                long nAlarmSec = alarmTime.toSeconds();
                // The window runs from mPlaybackTime seconds before the alarm to the same amount
                // after it, so the default 30 gives 30 seconds either side, 60 in all.
                long nPBStartSec = nAlarmSec - mPlaybackTime;
                long nPBEndSec = nAlarmSec + mPlaybackTime;
                final Time startTime = new Time(nPBStartSec);
                final Time endTime = new Time(nPBEndSec);
                // A single slice spans the whole window; both bars receive it so either
                // orientation shows the same range.
                ArrayList<Pair<Calendar, Calendar>> timeArray = new ArrayList<Pair<Calendar, Calendar>>();
                timeArray.add(new Pair<Calendar, Calendar>(startTime
                        .getCalendar(), endTime.getCalendar()));
                final ArrayList<Pair<Calendar, Calendar>> list = timeArray;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != list) {
                            mLandCtrl.setTimeSlices(list);
                            mPortCtrl.setTimeSlices(list);
                        }
                    }
                });

                // The stored push id becomes one level of the picture folder.
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
                String savedPushId = sharedPreferences.getString("pushId", null);
                String path = mActivity.getPackageName();
                // Keeps the last segment of the package name with its dot, so a.b.app gives
                // ".app".
                path = path.substring(path.lastIndexOf("."));
                // Builds a 14-digit stamp of four-digit year and zero-padded two-digit month, day,
                // hour, minute and second.
                String alarmTimeFormat = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", alarmTime.getYear(),
                alarmTime.getMonth(), alarmTime.getDay(), alarmTime.getHour(), alarmTime.getMinute(), alarmTime.getSecond());
                // Folder levels are package suffix, pushImage, saved push id, push id and alarm
                // stamp, so each alarm gets its own folder.
                mFilePath = "sdcard/" + path + "/pushImage/" + savedPushId + "/" + pushId + "/" + alarmTimeFormat + "/";
                
                File tmpFile = new File(mFilePath);
                // The folder is created only when it is missing.
                if (!tmpFile.exists()) {
                    UIUtility.createFilePath(null, mFilePath);
                }
                // Base path and device id are set on the manager before playByPictures, which
                // receives the channel, the window bounds and mPlaybackTime * 2, the window length
                // in seconds.
                mManager.setBaseFilePath(mFilePath);
                mDeviceId = Integer.parseInt(strDevID);
                mManager.setDeviceId(mDeviceId);
                mManager.playByPictures(Integer.parseInt(strChnNum),
                                        startTime.getNET_TIME(), 
                                        endTime.getNET_TIME(),
                                        mPlaybackTime * 2);
            };
        }.start();
    }

    /**
     * Shows the bar for the current orientation, hides the other, makes this fragment its listener
     * and hands over the previous bar's state. The portrait window is centred in its parent, while
     * the landscape one fills it.
     */
    private void setConfiguration() {
        int[] playWinParams = getSurfaceSize();
        if (mIsPortrait) {
            mPortCtrl.setVisibility(View.VISIBLE);
            mLandCtrl.setVisibility(View.GONE);
            mPortCtrl.setControlListener(this);
            syncControlBar(mPortCtrl);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    playWinParams[0], playWinParams[1]);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPlayWindowAndToolBar.setLayoutParams(params);
        } else {
            mPortCtrl.setVisibility(View.GONE);
            mLandCtrl.setVisibility(View.VISIBLE);
            mLandCtrl.setControlListener(this);
            syncControlBar(mLandCtrl);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    playWinParams[0], playWinParams[1]);
            mPlayWindowAndToolBar.setLayoutParams(params);
        }
    }

    /**
     * On the first call mCurrentCtrl is null and nothing is copied; after that the outgoing bar's
     * state is copied into the incoming one.
     */
    private void syncControlBar(PlayBackControlBar nextCtrl) {
        if (null != mCurrentCtrl) {
            nextCtrl.syncState(mCurrentCtrl);
        }
        mCurrentCtrl = nextCtrl;
    }

    /**
     * Decodes at half size first and falls back to a full-size decode for small pictures. Returns
     * true when a picture is set, or false after showing a placeholder.
     */
    private boolean showBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        boolean ret;

        try {
            mBitmap = BitmapFactory.decodeFile(filePath, options);
            if (null != mBitmap) {
                int tempW = mBitmap.getWidth();
                int tempH = mBitmap.getHeight();
                // A 600x700 file sampled at 2 comes out as 300x350; that is under 400, so it is
                // decoded again at full size.
                if ((tempW < 400) || (tempH < 400)) {
                    // The half-size bitmap is freed before the second decode so both are not held
                    // at once.
                    mBitmap.recycle();
                    mBitmap = null;
                    mBitmap = BitmapFactory.decodeFile(filePath, null);
                }
                mImageView.setImageBitmap(mBitmap);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ret = true;
            } else {
                mImageView.setImageResource(R.drawable.common_body_noprojects_n);
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                mImageView.setAdjustViewBounds(false);
                ret = false;
            }
        } catch (OutOfMemoryError e) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            options.inSampleSize = 4;
            mBitmap = BitmapFactory.decodeFile(filePath, options);
            mImageView.setImageBitmap(mBitmap);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ret = true;
            e.printStackTrace();
        } catch (Exception e) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mImageView.setImageResource(R.drawable.icon);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setAdjustViewBounds(false);
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Clears the active bar; setConfiguration must already have set mCurrentCtrl.
     */
    private void resert() {
        mCurrentCtrl.clear();
    }

    private void initViewElement(View view) {
        mPlayWindowAndToolBar = (RelativeLayout) view
                .findViewById(R.id.play_window_and_toolbar);
        mImageView = (ImageView) view.findViewById(R.id.play_window);
        mTextView = (TextView) view.findViewById(R.id.playback_image_text);
        mPortCtrl = (PlayBackControlBar) view.findViewById(R.id.playback_image_ctrl_bar_port);
        mLandCtrl = (PlayBackControlBar) view.findViewById(R.id.playback_image_ctrl_bar_land);
        // Runs only after both bars are found, because setConfiguration toggles and syncs them.
        setConfiguration();
    }

    /**
     * Only a PushEventsTabFragment parent is told; with any other parent, or none, this does
     * nothing.
     */
    private void setRequest(boolean isRequest) {
        if (null != this.getParentFragment()
                && this.getParentFragment() instanceof PushEventsTabFragment) {
            ((PushEventsTabFragment) this.getParentFragment())
                    .setRequest(isRequest);
        }

    }

    /**
     * Acts only while a picture is on screen: a successful save flags the local picture list for
     * refresh, and a failed one shows a toast.
     */
    private void onSnapClick() {
        if (null != mBitmap) {
            if (mManager.savePicture()) {
                LocalFilePicFragment.mIsNeedRefresh = true;
            } else {
                showToast(R.string.preview_snapshot_failed);
            }
        }

    }
    
    @Override
    public void handleMessege(int eventId, Bundle bundle) {

    }

    @Override
    public void onButtonClick(int id) {
        // Only ids 0 and 2 are handled; any other button id is ignored.
        switch (id) {
        case 0: // 抓图
            onSnapClick();
            break;
        case 2: // 播放/暂停
            mManager.playOrPause();
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onSeekBarStop(float progress) {
        // Turns the seek position into a time on the bar, then into whole seconds from the bar's
        // start; a point 40 seconds after the start gives index 40.
        Calendar cal = mCurrentCtrl.getTime(progress);
        Calendar start = mCurrentCtrl.getBeginTime();
        Time curTime = new Time(cal);
        Time beginTime = new Time(start);
        int index = (int) (curTime.toSeconds()-beginTime.toSeconds());
        mManager.seekBar(index);
    }

    @Override
    public void onStartSeek() {
    }
    
    @Override
    public void showPicture(final String path) {
        // Decoding and display are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBitmap(path);
            }
        });
    }

    @Override
    public void notifyError(final int errorType, final int errorCode) {
        // Every type, including unlisted ones, ends by closing the wait dialog and clearing the
        // request flag. Type 3 maps the code to a message through ErrorHelper, and type 4 writes
        // into the text view instead of showing a toast.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (errorType) {
                    case 2: // 下载失败
                        showToast(R.string.local_file_clould_download_failed);
                        break;
                    case 3: // 登陆失败
                        showToast(ErrorHelper.getError(errorCode, mActivity));
                        break;
                    case 4: // 通道不存在
                        mTextView.setText(R.string.push_chn_not_exist);
                        break;
                    case 1: // 无录像
                        showToast(R.string.pb_no_record);
                        break;
    
                    default:
                        break;
                }
                hindProgressDialog();
                setRequest(false);
            }
        });
    }

    @Override
    public void setProgressTime(final ArrayList<Pair<Calendar, Calendar>> timeArray) {
        // Both bars get the slices so a later rotation shows the same range.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != timeArray) {
                    mLandCtrl.setTimeSlices(timeArray);
                    mPortCtrl.setTimeSlices(timeArray);
                }
            }
        });
    }

    @Override
    public void startShowPicture() {
        // Unlike most callbacks here, this runs on the calling thread instead of posting to the UI
        // thread.
        hindProgressDialog();
        setRequest(false);
    }

    @Override
    public void changeProgress(final int index, final Calendar curTime) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the user drags, incoming progress is ignored so the thumb is not pulled
                // away.
                if (!mCurrentCtrl.isDragging()) {
                    mCurrentCtrl.setTime(curTime);
                }
            }
        });
    }

    @Override
    public void onFinish() {
        // Posted with a 300 ms delay through the base class handler; it resets the active bar to
        // the start and shows the play icon on button 2.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mCurrentCtrl.setTimeProgress(0);
                mCurrentCtrl.setBtnBackground(2,
                                              R.drawable.playback_menu_play);
            }
        }, 300);
    }

    @Override
    public void onplayStateChange(final boolean isPlay) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both bars get the play or pause icon, not only the active one, so a rotation
                // shows the right state.
                if (isPlay) {
                    mPortCtrl.setBtnBackground(2,
                                               R.drawable.playback_menu_pause);
                    mLandCtrl.setBtnBackground(2,
                                               R.drawable.playback_menu_pause);
                } else {
                    mPortCtrl.setBtnBackground(2,
                                               R.drawable.playback_menu_play);
                    mLandCtrl.setBtnBackground(2,
                                               R.drawable.playback_menu_play);
                }
            }
        });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the window size and swaps bars; syncControlBar carries the state across.
        setConfiguration();
    }
    
    @Override
    public void onDestroyView() {
        LogHelper.d(TAG, toString()+":onDestroyView", null);
        // Clears the parent's request flag and the dialog, then stops the manager before the login
        // handle for mDeviceId is released.
        setRequest(false);
        hindProgressDialog();
        mManager.stopDownLoadAndShowPictures();
        // 释放登陆handle
        LoginHandleManager.instance().release(mDeviceId);
        super.onDestroyView();
    }
}
