/*
 * Drives the live-preview grid: it turns stored channels into real-time cameras, places them in
 * the PlayerComponent's windows, and saves or restores window layouts as favourite views in the
 * database. It also runs per-window actions such as recording, single and burst snapshots, audio,
 * PTZ commands, talk, video colour, encoding config and alarm-output queries. Outcomes are
 * reported by posting numbered messages, often with Bundles, to the Handler given through
 * setHandler. setPlayerComponent and setHandler must be called first, since most methods
 * dereference the component or the handler without a null check. Talk start and stop run on an
 * internal thread pool under one lock, and device queries run as tasks whose results return
 * through the listener callbacks this class implements.
 */
package com.mm.android.direct.intelbrasPad.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.AppDefine;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.alarmOut.task.QueryAlarmOutStateTask;
import com.mm.android.direct.intelbrasPad.baseclass.BaseManager;
import com.mm.android.direct.intelbrasPad.channelConfig.param.EncodeCapabilities;
import com.mm.android.direct.intelbrasPad.channelConfig.param.VideoStandar;
import com.mm.android.direct.intelbrasPad.channelConfig.task.GetEncodeCapsTask;
import com.mm.android.direct.intelbrasPad.channelConfig.task.GetEncodeInfoTask;
import com.mm.android.direct.intelbrasPad.channelConfig.task.SetEncodeInfoTask;
import com.mm.android.direct.intelbrasPad.db.AlarmChannel;
import com.mm.android.direct.intelbrasPad.db.AlarmChannelManager;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.localFile.LocalFileManager;
import com.mm.android.direct.intelbrasPad.localFile.LocalFilePicFragment;
import com.mm.android.direct.intelbrasPad.localFile.task.QueryFilesTask;
import com.mm.android.direct.intelbrasPad.preview.task.QueryVideoColorTask;
import com.mm.android.direct.intelbrasPad.preview.task.SetVideoColorTask;
import com.mm.android.direct.intelbrasPad.talk.TalkManager;
import com.mm.android.direct.intelbrasPad.talk.TalkOutParam;
import com.mm.android.direct.intelbrasPad.utility.Configure;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.MusicTool;
import com.mm.android.direct.intelbrasPad.utility.NetWorkUtiils;
import com.mm.android.direct.intelbrasPad.utility.StreamTypeUtils;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DirectCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.DirectRealTimeCamera;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.pc.player.Player;
import com.mm.uc.IWindowComponent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds preview state shared across calls: which window is talking, whether sound is on, whether a
 * burst capture runs, and the last queried colour and stream type. The listener interfaces let the
 * async tasks created here report back into this same instance.
 */
@SuppressLint("UseSparseArrays")
public class LivePreviewManager extends BaseManager implements QueryVideoColorTask.QueryVideoColorListener,
        SetVideoColorTask.SetVideoColorListener, GetEncodeInfoTask.OnGetEncodeInfoResultListener,
        GetEncodeCapsTask.OnGetEncodeCapsResultListener, SetEncodeInfoTask.OnSetEncodeInfoResultListener,
        QueryAlarmOutStateTask.OnQueryAlarmOutStateListener {

    /**
     * These values equal the literal toolbar button indices passed to start/stopToolbarBtnFlash
     * below: startRecord flashes button 0, the talking window flashes button 1, and
     * initWindowComponent always stops button 2.
     */
    public static final int MSG_EPTZ_TYPE = 2;
    public static final int MSG_RECORD_TYPE = 0;
    public static final int MSG_TALK_TYPE = 1;

    private final static String TAG = "LivePreview";

    private Activity mActivity = null;

    /**
     * Result of the last mPlayerComponent.startRecord call; startRecord compares it with 1 and
     * keeps a separate local ret for its own return value.
     */
    private int ret = -1;

    /**
     * Both lists are handed out and replaced by reference through the getters and setters below,
     * so callers read and modify the same list objects this class holds.
     */
    private ArrayList<Integer> mOpenChannelIds = new ArrayList<Integer>();
    private ArrayList<Integer> mOpenViewIds = new ArrayList<Integer>();

    private PlayerComponent mPlayerComponent = null;
    private Handler mHandler;
    private ExecutorService mExecutorService = null;

    /**
     * Window index of the active talk, or -1 when none; it is set only by startTalk on success and
     * reset by stopTak after the stop message is sent.
     */
    private int mTalkIndex = -1;

    private boolean mIsSoundOn = false;// 声音开启状态
    private boolean mIsTalking = false;// 对讲状态
    /**
     * Zero-length array used only as the monitor for the talk runnables, so a start and a stop
     * submitted at the same time never interleave on the pool threads.
     */
    private byte[] mStopTalkLock = new byte[0];
    /**
     * True while a burst capture runs. capture ignores new requests while it is set, and
     * CaptureTimerTask checks it on every tick to decide whether to continue.
     */
    private boolean mIsSnapShoting = false;
    
    /**
     * One colour-parameter object is passed to both the query and the set colour tasks and
     * returned by getVideoColorInfo(), so it holds data for whichever window was used last.
     */
    private AV_CFG_ChannelVideoColor mVideoColorInfo = new AV_CFG_ChannelVideoColor();
    /**
     * Text height in pixels scaled by screen density and truncated by the int cast: density 1.5
     * gives 16 × 1.5 = 24, and density 2.0 gives 32.
     */
    public static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
    /**
     * Stream type from the last getEncodeConfig call, carried across the two async encode tasks
     * into the final bundle; it is -1 when unset or after a capability query failed.
     */
    private int mChannelStreamType = -1;

    private MusicTool mMusicCapture;

    public LivePreviewManager(Activity activity) {
        mActivity = activity;
        mMusicCapture = new MusicTool(activity);
        // Registers the capture sound under 0, the same id snapShot passes to playSound.
        mMusicCapture.SetRes(0, R.raw.capture);
        // Pool size scales with the CPU count, so 4 cores give 12 threads; talk and PTZ runnables
        // share this pool.
        mExecutorService = Executors.newFixedThreadPool(AppDefine.CPU_NUMS * 3);
    }

    public void setPlayerComponent(PlayerComponent playingComponent) {
        mPlayerComponent = playingComponent;
    }

    // 设置消息Handler
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public ArrayList<Integer> getOpenChannelIds() {
        return mOpenChannelIds;
    }

    public void setOpenChannelIds(ArrayList<Integer> channelIds) {
        mOpenChannelIds = channelIds;
    }

    public ArrayList<Integer> getOpenViewIds() {
        return mOpenViewIds;
    }

    public void setOpenViewIds(ArrayList<Integer> openViewIds) {
        mOpenViewIds = openViewIds;
    }

    public AV_CFG_ChannelVideoColor getVideoColorInfo() {
        return mVideoColorInfo;
    }

    /**
     * Builds a fresh list from the cameras the player component currently holds, not from
     * mOpenChannelIds. Order follows the map's iteration order, and every camera is cast to
     * DirectCamera.
     */
    public ArrayList<Integer> getOpenChannels() {
        ArrayList<Integer> channelsId = new ArrayList<Integer>();
        Map<Integer, Camera> cameraMap = mPlayerComponent.getAllCameras();
        Iterator<Map.Entry<Integer, Camera>> iter = cameraMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Integer, Camera> entry = iter.next();
            Integer id = ((DirectCamera) entry.getValue()).getChannelID();
            channelsId.add(id);
        }
        return channelsId;
    }

    public int getTalkIndex() {
        return mTalkIndex;
    }

    public void setTalkIndex(int talkIndex) {
        this.mTalkIndex = talkIndex;
    }

    /**
     * 检查某个窗口播放的通道是否在当前页面显示
     * 
     * @param winIndex
     * @return
     */
    public boolean checkInCurrentPage(int winIndex) {
        // The window index is first mapped to its position. A page covers positions from
        // currentPage*cellNum up to, but not including, the next page's start. With 4 cells on
        // page 1, positions 4 to 7 return true and 8 returns false.
        int winPosition = mPlayerComponent.getWinPosition(winIndex);
        int currentPage = mPlayerComponent.getCurrentPage();
        int pageCellnum = mPlayerComponent.getPageCellNumber();
        return winPosition >= currentPage * pageCellnum && winPosition < (currentPage + 1) * pageCellnum;

    }

    // 保存当前页收藏
    public void saveViewCollection(String viewName) {
        int mCurrentPage = mPlayerComponent.getCurrentPage();
        int mPageCellnum = mPlayerComponent.getPageCellNumber();
        // Only the current page is saved: with 9 cells on page 2, windows 18 through 26 are
        // written, and type 1 makes their positions page-relative.
        int from = mPageCellnum * mCurrentPage;
        int to = mPageCellnum * (mCurrentPage + 1);
        saveViewToDB(viewName, 1, from, to);
    }

    /**
     * 保存当前播放状态到数据库
     *
     * @param viewName
     *            视图名称
     * @param type
     *            视图类型，为1时窗口位置按页内位置保存
     * @param from
     *            保存的窗口开始位置
     * @param to
     *            保存的窗口结束位置
     */
    public void saveViewToDB(String viewName, int type, int from, int to) {
        int mPageCellnum = mPlayerComponent.getPageCellNumber();
        // The view row is added first, and only then is its id read from the "view" sequence and
        // stamped on every channel row, so these two writes must stay in this order.
        FavoriteView view = new FavoriteView(viewName, type, mPageCellnum);
        ViewManager.instance().addView(view);
        ArrayList<ViewChannel> channels = new ArrayList<ViewChannel>();
        int viewID = DBHelper.instance().getSequence("view");
        for (int i = from; i < to; i++) {
            DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(i);
            // Empty windows and cameras whose channel is no longer in the database are skipped, so
            // a saved view can hold fewer channels than the page has windows.
            if (camera != null) {
                int channelID = camera.getChannelID();
                Channel channel = ChannelManager.instance().getChannelByID(channelID);
                if (channel != null) {
                    int deviceID = channel.getdId();
                    // With type 1 the index is reduced to its place within the page. For example,
                    // 9 cells and i = 20 give 2, so the view can be reopened on any page; other
                    // types keep the absolute index.
                    int num = type == 1 ? i % mPageCellnum : i;
                    int point = mPlayerComponent.getWinPosition(num);
                    int stream = camera.getStreamType();
                    // A playback camera's stream type is converted to the matching real-time type,
                    // because restoring a view always builds real-time cameras.
                    if (camera instanceof DirectPlaybackCamera) {
                        stream = StreamTypeUtils.getRealPlayTypeByPlayBackType(camera.getStreamType());
                    }
                    ViewChannel viewChannel = new ViewChannel(channelID, deviceID, point, stream, viewID);
                    channels.add(viewChannel);
                }
            }
        }
        ViewChannelManager.instance().insertChannelsByViewid(viewID, channels);
    }

    /**
     * 播放通道
     *
     * @param currentIndex
     *            当前通道的索引
     * @param channelID
     *            通道ID
     * @return false 播放不成功
     */
    public boolean playChannel(int currentIndex, int channelID) {
        // Returns false only when the channel id is unknown. Once the camera is added, the method
        // returns true even though playAsync reports its outcome later.
        Channel channel = ChannelManager.instance().getChannelByID(channelID);
        if (channel == null) {
            return false;
        }
        DirectRealTimeCamera camera = transferDirCamera(channel);
        mPlayerComponent.addCamera(currentIndex, camera);
        mPlayerComponent.playAsync(currentIndex);
        return true;
    }

    /**
     * 播放多个通道
     *
     * @param ids
     *            通道id的集合
     */
    public void playChannels(ArrayList<Integer> ids) {
        // Stops the current page and drops all cameras before the new set is built. An ongoing
        // talk is stopped without a UI refresh, because its window is being replaced.
        mPlayerComponent.stopCruPageAsync();
        mPlayerComponent.clearCamera(true);
        if (mIsTalking) {
            stopTalkTask(false);
        }
        Map<Integer, Camera> cameraMap = new HashMap<Integer, Camera>();
        int openLen = ids.size();
        // Map keys are positions in ids, so an unknown id leaves a gap: for ids [5, 9, 7] with 9
        // missing, cameras go to windows 0 and 2.
        for (int i = 0; i < openLen; i++) {
            Channel channel = ChannelManager.instance().getChannelByID(ids.get(i));
            if (channel != null) {
                DirectRealTimeCamera camera = transferDirCamera(channel);
                cameraMap.put(i, camera);
            }
        }
        mPlayerComponent.setCameras(cameraMap);
        mPlayerComponent.playCurPageAsync();
    }

    /**
     * 根据viewId播放一个视图/收藏夹
     * @param split
     * @param isViewMode
     * @param viewChannels
     */
    public void playChannelsByViewId(int split,boolean isViewMode,List<ViewChannel> viewChannels) {

        mPlayerComponent.clearCamera(true);
        if (mIsTalking && mTalkIndex != -1) {
            stopTalkTask(false);
        }

        // 设置单窗口或分屏模式
        if (split == 1 && !isViewMode) {
            // A single-window request outside view mode maximizes window 0; view mode, or any
            // other split, goes through setSplitMode, even for split 1.
            mPlayerComponent.maximizeWindow(0);
        } else {
            mPlayerComponent.setSplitMode(split);
        }
        int openLen = viewChannels.size();
        for (int i = 0; i < openLen; i++) {
            ViewChannel channelInfo = viewChannels.get(i);
            Channel channel = ChannelManager.instance().getChannelByID(channelInfo.getChannelId());
            if (channel != null) {
                DirectRealTimeCamera camera = transferDirCamera(channel);
                // The stream saved with the view overrides the one transferDirCamera chose from
                // the device setting or the network type.
                camera.setStreamType(viewChannels.get(i).getStream());
                // The saved number is the window's place (saveViewToDB stores getWinPosition), so
                // the camera goes to the window now at that place, also after cells were swapped.
                int winIndex = mPlayerComponent.getWinIndex(viewChannels.get(i).getWindowNum());
                mPlayerComponent.addCamera(winIndex, camera);
                // Flag key 125 stores the view id on the window; disconnect reads the same key
                // back so its message can carry the view id.
                if(isViewMode){
                    mPlayerComponent.addFlag(winIndex, 125, channelInfo.getViewId());
                }
            }
        }
        mPlayerComponent.playCurPageAsync();
    }

    public void setIconMode(AppDefine.CENTER_ICON_MODE icon, int currentIndex) {
        // Returns quietly when the index has no window. Each mode shows at most one of the wait
        // spinner, the refresh button and the open button and hides the rest; an unlisted mode
        // falls back to the NORMAL layout.
        if (mPlayerComponent.getWindow(currentIndex) == null) {
            return;
        }
        switch (icon) {
        case NORMAL:
            mPlayerComponent.getWindow(currentIndex).hideWaitProgress();
            mPlayerComponent.getWindow(currentIndex).hideRefreshBtn();
            mPlayerComponent.getWindow(currentIndex).showOpenBtn();
            break;
        case REFRASH:
            mPlayerComponent.getWindow(currentIndex).hideWaitProgress();
            mPlayerComponent.getWindow(currentIndex).hideOpenBtn();
            mPlayerComponent.getWindow(currentIndex).showRefreshBtn();
            break;
        case PROGRESSBAR:
            mPlayerComponent.getWindow(currentIndex).hideRefreshBtn();
            mPlayerComponent.getWindow(currentIndex).hideOpenBtn();
            mPlayerComponent.getWindow(currentIndex).showWaitProgress();
            break;
        case NONE:
            mPlayerComponent.getWindow(currentIndex).hideWaitProgress();
            mPlayerComponent.getWindow(currentIndex).hideRefreshBtn();
            mPlayerComponent.getWindow(currentIndex).hideOpenBtn();
            break;
        default:
            mPlayerComponent.getWindow(currentIndex).hideWaitProgress();
            mPlayerComponent.getWindow(currentIndex).hideRefreshBtn();
            mPlayerComponent.getWindow(currentIndex).showOpenBtn();
            break;
        }
    }

    /**
     * 掉线时设置提示框
     *
     * @param devId
     */
    public void disconnect(int devId) {
        // Only windows on the current page are checked; windows on other pages keep their cameras
        // and get no message.
        int mCurrentPage = mPlayerComponent.getCurrentPage();
        int mPageCellnum = mPlayerComponent.getPageCellNumber();
        int from = mPageCellnum * mCurrentPage;
        int to = mPageCellnum * (mCurrentPage + 1);
        for (int i = from; i < to; i++) {
            DirectCamera camera = (DirectCamera) mPlayerComponent.getCamera(i);
            // A window is handled only when its camera logged in through the device that went
            // offline.
            if (camera == null || devId != camera.getLoginDevice().getId()) {
                continue;
            }

            Integer viewId = (Integer) mPlayerComponent.getFlag(i, 125);
            Channel chn = ChannelManager.instance().getChannelByID(camera.getChannelID());
            // If the channel was deleted, the window is not stopped. Message 123 carries the
            // window index, the view id when the window came from a view, and a channel-missing
            // text.
            if (chn == null) {
                Bundle b = new Bundle();
                b.putInt("num", i);
                if (viewId != null) {
                    b.putInt("viewId", viewId);
                }
                String error = mActivity.getString(R.string.push_chn_not_exist);
                b.putString("textName", error);
                sendMessage(mHandler, 123, b);
            } else {
                // Otherwise the window is stopped, and message 123 carries the disconnected label
                // followed by the device name and channel name joined with a dash.
                mPlayerComponent.stopAsync(i);
                Device device = DeviceManager.instance().getDeviceByID(chn.getdId());
                String devName = device.getDeviceName();
                String chnName = chn.getName();

                String textName = devName + "-" + chnName;
                Bundle b = new Bundle();
                b.putInt("num", i);
                b.putString("textName", mActivity.getString(R.string.dev_state_disconnected) + " - " + textName);
                sendMessage(mHandler, 123, b);
            }
        }
    }

    /**
     * Builds a real-time camera bound to the channel's login device, with channel id and number
     * set. The device's preview type becomes the stream type unless it is -1.
     */
    private DirectRealTimeCamera transferDirCamera(Channel channel) {
        DirectRealTimeCamera camera = new DirectRealTimeCamera();
        LoginDevice loginDevice = DeviceManager.instance().getLoginDeviceByChannelId(channel.getId());

        LogHelper.d(TAG, "设备ID：" + loginDevice.getId(), null);
        camera.setLoginDevice(loginDevice);
        camera.setChannelID(channel.getId());
        camera.setChannelNum(channel.getNum());
        int streamType = loginDevice.getPreviewType();

        // 未指定预览码流时按网络类型选择
        if (streamType == -1) {
            int netWorkType = NetWorkUtiils.getNetWorkType(mActivity);
            LogHelper.d(TAG, "网络类型：" + netWorkType, null);
            // Network type 4 selects stream type 2. Type 0 and every other value select 3, so the
            // 0 case differs only in its log line.
            switch (netWorkType) {
                case 0:
                    streamType = 3;
                    LogHelper.d(TAG, "网络不可用，使用副码流：" + streamType, null);
                    break;
                case 4:
                    streamType = 2;
                    break;
                default:
                    streamType = 3;
                    break;
            }
        }

        LogHelper.d(TAG, "最终使用的码流类型：" + streamType, null);
        camera.setStreamType(streamType);
        return camera;

    }

    /**
     * The missing-player check only logs; the result always comes from isStreamPlayed for the
     * index.
     */
    public boolean IsPlaying(int currentIndex) {
        if (mPlayerComponent.getPlayer(currentIndex) == null) {
            LogHelper.d(TAG, "Not open yet", null);
        }

        return mPlayerComponent.isStreamPlayed(currentIndex);
    }


    /**
     * 开始录像和抓图
     *
     * @param winIndex
     *            播放通道索引
     * @param fileName
     *            录像保存路径
     * @return 开始成功返回true 失败false
     */
    public boolean startRecord(int winIndex, String fileName) {
        boolean ret = false;
        // createRecordPath returns two paths: index 1 gets a still that is taken first, and index
        // 0 gets the recording itself.
        final String[] recordFilePath = UIUtility.createRecordPath(fileName);
        mPlayerComponent.snapShot(winIndex, recordFilePath[1]);
        // Writes the field, not the local ret. A value of 1 means recording started, and only then
        // does the method return true.
        this.ret = mPlayerComponent.startRecord(winIndex, recordFilePath[0]);
        if (this.ret == 1) {

            // After 200 ms, a file query for "video" runs on the handler's thread so the local
            // file list picks up the new recording. Toolbar button 0 then flashes to show that
            // recording is on.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    QueryFilesTask query = new QueryFilesTask(LocalFileManager.get(mActivity),
                            "video", null);
                    query.execute(new Integer[0]);
                }
            }, 200);

            mPlayerComponent.startToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
            ret = true;
        }
        return ret;
    }

    /**
     * 停止录像
     *
     * @param mCurrentWinId
     *            当前播放列表指针
     */
    public void stopRecord(int mCurrentWinId) {
        // Stops recording and its button flash, then always posts message 200 with the
        // record-finished text, without checking whether a recording was running.
        mPlayerComponent.stopRecord(mCurrentWinId);
        mPlayerComponent.stopToolbarBtnFlash(mCurrentWinId, 0, IWindowComponent.FlashMode.Normal);
        Bundle b = new Bundle();
        b.putString("msg", mActivity.getString(R.string.pb_record_finish));
        sendMessage(mHandler, 200, b);
    }

    /**
     * 开始对讲任务
     * 
     * @param devcieId
     *            开启对讲设备id
     * @param talkIndex   对讲索引
     * @param talkParam   对讲参数
     */
    public void startTalkTask(final int devcieId, final int talkIndex, final TalkOutParam talkParam) {
        // mIsTalking is checked inside the lock on a pool thread, so a start submitted while
        // another talk is active is dropped, not queued.
        Runnable startTalk = new Runnable() {

            @Override
            public void run() {
                synchronized (mStopTalkLock) {
                    if (!mIsTalking) {
                        startTalk(devcieId, talkIndex, talkParam);
                    }
                }
            }
        };
        mExecutorService.submit(startTalk);
    }

    /**
     * 关闭对讲任务
     * 
     * @param needRefreshUI
     */
    public void stopTalkTask(final boolean needRefreshUI) {

        // Does nothing if no talk is active by the time the runnable holds the lock.
        Runnable stopTalk = new Runnable() {

            @Override
            public void run() {
                synchronized (mStopTalkLock) {
                    if (mIsTalking) {
                        stopTak(needRefreshUI);
                    }
                }
            }
        };
        mExecutorService.submit(stopTalk);
    }

    public void stopAndStartTalk(final int devcieId, final int talkIndex, final TalkOutParam outParam) {
        Runnable stopAndStartTalk = new Runnable() {

            @Override
            public void run() {
                // Holds the lock across both steps, so no other talk runnable can run between the
                // stop and the new start. Unlike startTalkTask, this always attempts the start.
                synchronized (mStopTalkLock) {
                    // 关闭当前的对讲
                    if (mIsTalking) {
                        stopTak(true);
                    }

                    // 开始新的对讲
                    startTalk(devcieId, talkIndex, outParam);
                }

            }
        };
        mExecutorService.submit(stopAndStartTalk);

    }

    /**
     * 关闭对讲
     * 
     * @param needRefreshUI
     */
    private void stopTak(boolean needRefreshUI) {
        // 关闭当前对讲
        TalkManager.instance().stopTalk();
        LogHelper.d(TAG, "interface stop talk", null);
        mIsTalking = false;
        // Message 109 carries the old window index, so it must be sent before mTalkIndex is reset
        // to -1; needRefreshUI goes along as the second argument.
        sendMessage(mHandler, 109, mTalkIndex, needRefreshUI);
        mTalkIndex = -1;
    }

    private void startTalk(final int devId, int talkIndex, TalkOutParam outParam) {
        LoginDevice loginDev = DeviceManager.instance().getLoginDeviceById(devId);
        LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(loginDev);

        // A handle of 0 means the device login failed. The error text comes from the stored login
        // result and is posted as message 200, and no reference is taken.
        if (loginHandle.getHandle() == 0) {

            String strError = ErrorHelper.getError(loginHandle.getLoginResult().emErrorCode, mActivity);
            Bundle b = new Bundle();
            b.putString("msg", strError);
            sendMessage(mHandler, 200, b);

        } else {

            // 登录成功才加引用计数
            loginHandle.addRef();
            // If the talk fails to start, the reference taken just above is released through the
            // device id, and message 108 reports outParam.errorCode. On success the talk state is
            // set before message 107 carries the window index and device id.
            boolean bRet = TalkManager.instance().startTalk(loginHandle.getHandle(), outParam);
            if (!bRet) {
                sendMessage(mHandler, 108, outParam.errorCode);
                LoginHandleManager.instance().release(devId);
            } else {
                mIsTalking = true;
                mTalkIndex = talkIndex;
                sendMessage(mHandler, 107, talkIndex, devId);
            }
        }
    }

    /**
     * 打开某路声音开关
     *
     * @param currentIndex
     *            当前所播的流索引
     */
    public void openAudio(int currentIndex) {
        // All windows are muted first, so at most one window plays sound at a time; mIsSoundOn is
        // a single flag, not one per window.
        mPlayerComponent.closeAllAudio();
        mPlayerComponent.playAudio(currentIndex);

        mIsSoundOn = true;
    }

    /**
     * 关闭某路声音开关
     *
     * @param currentIndex
     *            当前所播的流索引
     */
    public void closeAudio(int currentIndex) {
        // Clears the shared flag, although only this window's audio is stopped.
        mPlayerComponent.stopAudio(currentIndex);

        mIsSoundOn = false;
    }

    /**
     * 当前通道抓拍
     * 
     * @param pictureMode
     * @param currentIndex
     */
    public void capture(int pictureMode, int currentIndex) {

        // Requests are ignored while a burst runs. A positive pictureMode starts a burst, and zero
        // or a negative value takes a single still.
        if (!mIsSnapShoting) {
            if (pictureMode > 0) {
                multiCapture(pictureMode, currentIndex);
            } else {
                snapShot(currentIndex);
            }
        }
    }

    /**
     * 抓拍
     *
     * @param index
     *            当前所播的流索引
     */
    public void snapShot(int index) {
        Message msg = mHandler.obtainMessage(200);
        Bundle b = new Bundle();
        // Nothing happens, and no message is posted, unless the window has a player whose stream
        // has been played.
        if (mPlayerComponent.getPlayer(index) != null && mPlayerComponent.getPlayer(index).isStreamPlayed()) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Date now = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                // The file is named by the current time to the second in yyyyMMddHHmmss form,
                // under the card's snapshot folder.
                String strFileName = UIUtility.getSDCardPath() + "/" + "snapshot/" + df.format(now) + ".jpg";
                // On success the capture sound plays, the picture list is marked for refresh, and
                // the method returns before any message is posted; only failures post message 200.
                if (mPlayerComponent.snapShot(index, strFileName) == 1) {
                    mMusicCapture.playSound(0, 0);
                    LocalFilePicFragment.mIsNeedRefresh = true;
                    return;
                } else {
                    b.putString("msg", mActivity.getString(R.string.preview_snapshot_failed));
                }
            } else {
                b.putString("msg", mActivity.getString(R.string.common_msg_no_sdcard));
            }
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 抓拍
     *
     * @param index
     *            当前所播的流索引
     * @param strFileName
     */
    public boolean snapShot(int index, String strFileName) {
        Message msg = mHandler.obtainMessage(200);
        Bundle b = new Bundle();
        boolean record = false;
        // This variant requires the player status to be PLAYING rather than isStreamPlayed.
        // Message 200 is posted on success as well, with an empty bundle. The method returns true
        // only when the component returned 1.
        if (mPlayerComponent.getPlayer(index).getPlayerStatus() == Player.PlayerStatus.PLAYING) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (mPlayerComponent.snapShot(index, strFileName) == 1) {
                    record = true;
                } else {
                    b.putString("msg", mActivity.getString(R.string.common_msg_sdcard_full));
                }
            } else {
                b.putString("msg", mActivity.getString(R.string.common_msg_no_sdcard));
            }
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
        return record;
    }

    /**
     * 连拍
     *
     * @param pictureMode
     *            连拍模式
     * @param currentIndex
     *            当前所播的流索引
     */
    public void multiCapture(int pictureMode, int currentIndex) {
        // A burst starts only if the window is streaming and no burst task is pending. The timer
        // fires at once and then every 1000 ms.
        if (mPlayerComponent.getPlayer(currentIndex) != null && mPlayerComponent.getPlayer(currentIndex).isStreamPlayed() && mCaptureTimerTask == null) {
            mIsSnapShoting = true;
            mCaptureTimer = new Timer();
            mCaptureTimerTask = new CaptureTimerTask(pictureMode, currentIndex);
            mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
        }
    }

    /**
     * Clears the flag first, so any later tick takes the stop branch. The task and timer are then
     * cancelled and nulled, which lets multiCapture start a new burst.
     */
    public void stopSnapShoting() {
        mIsSnapShoting = false;
        if (mCaptureTimerTask != null) {
            mCaptureTimerTask.cancel();
            mCaptureTimerTask = null;
        }
        if (mCaptureTimer != null) {
            mCaptureTimer.cancel();
            mCaptureTimer = null;
        }
    }

    /**
     * 关闭所有声音开关
     * 
     */
    public void closeAllAudio() {
        mPlayerComponent.closeAllAudio();
        mIsSoundOn = false;

    }

    /**
     * 当前是否开启了声音
     * 
     * @return
     */
    public boolean IsSoundOn() {
        return mIsSoundOn;
    }

    /**
     * 当前是否开启了对讲功能
     * 
     * @return
     */
    public boolean IsTalking() {
        return mIsTalking;
    }

    /**
     * 当前页面是否有通道被播放
     * 
     * @return
     */
    public boolean hasPlayerInCurrentPage() {
        // Positions are mapped to window indices through getWinIndex, since the window at a
        // position can differ from the position number. Any loaded player counts, even one not yet
        // streaming.
        int currentPage = mPlayerComponent.getCurrentPage();
        int split = mPlayerComponent.getPageCellNumber();

        int from = split * currentPage;
        int to = split * (currentPage + 1);

        for (int i = from; i < to; i++) {
            int idx = mPlayerComponent.getWinIndex(i);
            if (mPlayerComponent.getPlayer(idx) != null) {
                // 当前窗口有加载播放器
                return true;
            }
        }

        return false;
    }

    /**
     * 窗口组件在本类的初始化
     * 
     * @param preSplit
     * @param prePage
     * @param currentSplit        当前的模式
     * @param currentPage        当前的页面
     */
    public void initWindowComponent(int preSplit, int prePage, int currentSplit, int currentPage) {
        // The range covers the new page's positions, so split 4 on page 2 gives 8 up to 11.
        int from = currentSplit * currentPage;
        int to = currentSplit * (currentPage + 1);

        boolean hasTalk = hasTalkInPage(currentSplit, currentPage);

        // The talk button (1) flashes on the talking window only when hasTalkInPage finds
        // mTalkIndex inside that range.
        if (hasTalk) {
            mPlayerComponent.startToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);

        }

        // Sound is reopened on the selected window, and openAudio also mutes all the others.
        if (IsSoundOn()) {
            openAudio(mPlayerComponent.getSelectedWindowIndex());
        }

        for (int i = from; i < to; i++) {
            // 获取当前按钮的播放索引
            int idx = mPlayerComponent.getWinIndex(i);

            // Each window's record button (0) follows whether it is still recording. The talk
            // flash is cleared on every window when the talk is not on this page, and button 2 is
            // always stopped.
            if (!mPlayerComponent.isRecording(idx)) {
                mPlayerComponent.stopToolbarBtnFlash(idx, 0, IWindowComponent.FlashMode.Normal);
            } else {
                mPlayerComponent.startToolbarBtnFlash(idx, 0, IWindowComponent.FlashMode.Normal);
            }

            if (!hasTalk) {
                mPlayerComponent.stopToolbarBtnFlash(idx, 1, IWindowComponent.FlashMode.Normal);
            }

            mPlayerComponent.stopToolbarBtnFlash(idx, 2, IWindowComponent.FlashMode.Normal);
        }
    }

    /**
     * 当前页面是否有对讲
     * 
     * @param split
     * @param currentPage
     * @return
     */
    public boolean hasTalkInPage(int split, int currentPage) {
        // Returns false whenever no talk is active. Otherwise mTalkIndex is tested against the
        // page range: split 4 on page 1 covers 4 to 7, so talk index 5 gives true and 8 gives
        // false.
        if (IsTalking()) {
            int from = split * currentPage;
            int to = split * (currentPage + 1);
            if ((mTalkIndex >= from) && (mTalkIndex < to)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 云台控制
     *
     * @param index
     *            当前窗口索引
     * @param cmd
     *            控制命令，如上下左右
     * @param param1
     *            控制命令参数
     * @param param2
     *            控制命令参数
     * @param isStop
     *            是否停止
     */
    public void onPTZControl(final int index, final int cmd, final byte param1, final byte param2, final boolean isStop) {

        // Runs on the pool, so the network call stays off the caller's thread. The command is sent
        // only when a login handle exists (no reference added), the window holds a camera, and
        // that camera is playing. The device channel number, not the window index, is passed on.
        Runnable controlPTZ = new Runnable() {

            @Override
            public void run() {
                long loginHandle = getLoginHandleByIndex(index, 0);

                if (loginHandle != 0) {
                    DirectRealTimeCamera DirCamera = (DirectRealTimeCamera) mPlayerComponent.getCamera(index);
                    if (DirCamera != null) {
                        if (IsPlaying(index)) {
                            INetSDK.SDKPTZControl(loginHandle, DirCamera.getChannelNum(), cmd, param1, param2, (byte) 0, isStop);
                        }
                    }
                }
            }
        };
        // The Future is only logged; nothing waits on it or reads an exception from it.
        Future<?> ret = mExecutorService.submit(controlPTZ);

        LogHelper.i("LivePreview", "executorService.submit ret:" + ret, null);

    }

    /**
     * 根据索引获取当前窗口的login_handle
     *
     * @param index
     *            播放窗口索引
     * @param addFlag
     *            为1时增加引用计数
     * @return login_handle
     */
    private long getLoginHandleByIndex(int index, int addFlag) {
        // Returns 0 when the window is empty or the device's login handle is 0. With addFlag 1 a
        // reference is added only on success, and the caller then holds it; every caller in this
        // class passes 0.
        long loginHandle = 0;
        DirectRealTimeCamera dirCamera = (DirectRealTimeCamera) mPlayerComponent.getCamera(index);
        if (dirCamera != null) {
            LoginHandle handle = LoginHandleManager.instance().getLoginHandle(dirCamera.getLoginDevice());

            if (handle.getHandle() != 0) {
                // 只有获取loginhandle成功才执行+1操作
                if (addFlag == 1) {
                    handle.addRef();
                }
                loginHandle = handle.getHandle();
            }
        }
        return loginHandle;
    }

    /**
     * 获取对应索引的流视频色彩信息
     *
     * @param currentIndex
     */
    public void getVideoColorInfo(int currentIndex) {
        // Queries the colour only when a login handle exists. The result arrives in
        // onQueryVideoColorListener, which posts message 111 on 0 and 112 otherwise.
        long loginHandle = getLoginHandleByIndex(currentIndex, 0);
        if (loginHandle != 0) {

            DirectRealTimeCamera DirCamera = (DirectRealTimeCamera) mPlayerComponent.getCamera(currentIndex);
            int channelNumber = DirCamera.getChannelNum();
            QueryVideoColorTask queryTask = new QueryVideoColorTask(loginHandle, channelNumber, mVideoColorInfo, this);
            queryTask.execute();
        }
    }

    /**
     * 设置当前流亮度，增益等视频色彩参数
     *
     * @param currentIndex
     */
    public void setVideoColoeInfo(int currentIndex) {
        // Sends mVideoColorInfo, the same object getVideoColorInfo() returns.
        // onSetVideoColorListener posts 113 on 0 and 114 otherwise.
        long playhandle = getLoginHandleByIndex(currentIndex, 0);
        if (playhandle != 0) {

            DirectRealTimeCamera DirCamera = (DirectRealTimeCamera) mPlayerComponent.getCamera(currentIndex);
            int channelNumber = DirCamera.getChannelNum();
            SetVideoColorTask setTask = new SetVideoColorTask(playhandle, channelNumber, mVideoColorInfo, this);
            setTask.execute();
        }
    }

    public void getEncodeConfig(int winIndex, int streamType) {
        // Starts a chain that gets the encode info, then the capabilities, then posts message 115.
        // The stream type is held in a field until the chain ends, so a second call before the
        // first finishes overwrites the value the first one reports.
        mChannelStreamType = streamType;
        // 获取编码信息
        DirectRealTimeCamera DirCamera = (DirectRealTimeCamera) mPlayerComponent.getCamera(winIndex);
        LoginDevice loginDev = DirCamera.getLoginDevice();
        int channelNumber = DirCamera.getChannelNum();
        GetEncodeInfoTask encodeTask = new GetEncodeInfoTask(loginDev, channelNumber, this);
        encodeTask.execute();
    }

    // 查询报警输出通道信息
    public void queryAlarmOutChannels(int currentIndex) {
        // Queries the alarm-output state of the device behind the window; onQueryResult receives
        // the answer.
        DirectRealTimeCamera DirCamera = (DirectRealTimeCamera) mPlayerComponent.getCamera(currentIndex);
        LoginDevice loginDev = DirCamera.getLoginDevice();
        QueryAlarmOutStateTask encodeTask = new QueryAlarmOutStateTask(loginDev, this);
        encodeTask.execute();
    }

    @Override
    public void onQueryVideoColorListener(int iResult) {
        if (iResult == 0) {
            sendMessage(mHandler, 111, 0);
        } else {
            sendMessage(mHandler, 112, 0);
        }
    }

    @Override
    public void onSetVideoColorListener(int iResult) {
        if (iResult == 0) {
            sendMessage(mHandler, 113, 0);
        } else {
            sendMessage(mHandler, 114, 0);
        }
    }

    /**
     * 获取编码信息
     */
    @Override
    public void OnGetEncodeInfoResult(int iResult, LoginDevice loginDevice, int channelNumber, CFG_ENCODE_INFO encodeInfo) {
        // Any nonzero result ends the chain with message 116. On success, the retrieved info is
        // passed on to the capability task.
        if (iResult != 0) {
            sendMessage(mHandler, 116, 0);
        } else {
            GetEncodeCapsTask capsTask = new GetEncodeCapsTask(loginDevice, channelNumber, encodeInfo, this);
            capsTask.execute();
        }
    }

    /**
     * 获取编码能力级
     */
    @Override
    public void OnGetEncodeCapsResult(int iResult, int channelNumber, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities caps, VideoStandar stander) {

        // Failure resets the stored stream type and posts 116. Success bundles the stream type,
        // encode info, capabilities and video standard as message 115.
        if (iResult != 0) {
            mChannelStreamType = -1;
            sendMessage(mHandler, 116, 0);
        } else {
            Bundle b = new Bundle();
            b.putInt("streamType", mChannelStreamType);
            b.putSerializable("encodeInfo", encodeInfo);
            b.putSerializable("capabilities", caps);
            b.putSerializable("videoStander", stander);
            sendMessage(mHandler, 115, b);
        }
    }

    /**
     * 设置编码信息
     */
    @Override
    public void OnSetEncodeInfoResult(int iResult) {

    }

    /**
     * 查询报警通道回调信息
     */
    @Override
    public void onQueryResult(int iResult, int devId, ALARM_CONTROL[] controls) {
        // On success with controls, the device's alarm channels in the database are updated, using
        // the remote alarm-out label as name text, then read back and posted as message 119 with
        // the device id. An empty answer posts 120 with 20005, and a failed one posts 120 with
        // 20003.
        if (iResult == 0) {
            if (controls != null && controls.length != 0) {
                AlarmChannelManager.instance().updateAlarmChannlsByDev(devId, controls, mActivity.getString(R.string.remote_alarm_out));
                List<AlarmChannel> mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(devId);
                Bundle b = new Bundle();
                b.putSerializable("alarmChannels", (Serializable) mAlarmItems);
                b.putInt("deviceId", devId);
                sendMessage(mHandler, 119, b);
            } else {
                sendMessage(mHandler, 120, 20005);
            }
        } else {
            sendMessage(mHandler, 120, 20003);
        }
    }

    // 连拍周期性任务
    private TimerTask mCaptureTimerTask;
    /**
     * The task and its timer are both kept, so either stopSnapShoting or the task itself can
     * cancel them; multiCapture treats a non-null task as a burst in progress.
     */
    private Timer mCaptureTimer;

    /**
     * index counts shots taken, count is the burst size, and current is the window being captured.
     */
    private class CaptureTimerTask extends TimerTask {
        int index = 0;
        int count = 0;
        int current = 0;

        // 抓拍类型 1：连续抓拍3张 2：连续抓拍5张
        public CaptureTimerTask(int type, int currentIndex) {
            current = currentIndex;
            // Any type other than 1 or 2 leaves count at 0, so the first tick finds index >= count
            // and ends the burst without taking a shot.
            switch (type) {
            case 1:
                count = 3;
                break;
            case 2:
                count = 5;
                break;
            }
        }

        @Override
        public void run() {
            if (mIsSnapShoting) {
                // After count shots, the next tick tears everything down. For type 1, ticks at 0,
                // 1 and 2 s take shots, and the tick at 3 s cancels the task and timer and clears
                // the flag.
                if (index >= count) {
                    index = 0;
                    count = 0;
                    if (mCaptureTimerTask != null) {
                        mCaptureTimerTask.cancel();
                        mCaptureTimerTask = null;
                    }
                    if (mCaptureTimer != null) {
                        mCaptureTimer.cancel();
                        mCaptureTimer = null;
                    }
                    mIsSnapShoting = false;
                    return;
                } else {
                    snapShot(current);
                    index++;
                }
            } else {
                // This branch runs once the flag was cleared elsewhere. It repeats the teardown,
                // so the task and timer fields end up null either way and multiCapture can start
                // again.
                index = 0;
                count = 0;
                if (mCaptureTimerTask != null) {
                    mCaptureTimerTask.cancel();
                    mCaptureTimerTask = null;
                }
                if (mCaptureTimer != null) {
                    mCaptureTimer.cancel();
                    mCaptureTimer = null;
                }
                mIsSnapShoting = false;
            }
        }
    }
}
