/*
 * Finds a device's stored pictures for one channel and time range, downloads them one by one to
 * local files, and plays them back as a one-per-second slideshow through PlaybackImageCallBack.
 * playByPictures logs in, runs the query, reports the overall time span and then runs the download
 * loop on the calling thread. A Timer task shows pictures from the index-to-path map that the loop
 * fills. The loop and the task share mCurDownIndex and mCurShowIndex, which seekBar moves under
 * mLockIndex. Each download waits on mEvent until the SDK progress callback reports completion or
 * ten seconds pass.
 */
package com.mm.android.direct.intelbrasPad.playback;

import android.app.Activity;
import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.intelbrasPad.AppDefine;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.push.Event;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.FileUtils;
import com.mm.android.direct.intelbrasPad.utility.MusicTool;
import com.mm.pc.camera.Time;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackImageManager implements CB_fDownLoadPosCallBack {
    /**
     * Error codes passed as the first argument of notifyError; only ERROR_LOGIN_FAILED carries a
     * real second argument (the login error code), the others pass 0.
     */
    public static final int ERROR_NO_PICTURE = 1;
    public static final int ERROR_QUERY_PICTURE_FAILED = 2;
    public static final int ERROR_LOGIN_FAILED = 3;
    public static final int ERROR_CHANNEL_NOT_EXIST = 4;
    public static final String TAG = "PlayBackImage";
    /**
     * Query buffer sized to the requested count; only the first mTotalCount entries are read
     * afterwards.
     */
    private NET_RECORDFILE_INFO[] mFileInfos;
 
    /**
     * Index of the next picture the timer task shows; moved by seekBar and reset to 0 when the
     * last picture is shown.
     */
    private int mCurShowIndex;
    /**
     * Index of the next picture the download loop fetches; reading and advancing it happen under
     * mLockIndex because seekBar rewrites it from another thread.
     */
    private int mCurDownIndex;
    private boolean mIsPlaying;
    private boolean mIsShowPic;
    private PlaybackImageCallBack mCallBack;
    private int mDeviceId;  
    /**
     * Set by seekBar so the loop keeps the new index instead of incrementing past it, and so
     * downLoadPicture does not record the picture it was fetching at that moment.
     */
    private boolean mIsSeek;
    private int mTotalCount;
    private String mBaseFilePath;
    private long mPlayHandle;
    private Activity mActivity;
    /**
     * Signal from invoke (SDK callback) to downLoadPicture, which waits on it for the end of one
     * download.
     */
    private Event mEvent = new Event(false);
    /**
     * False while downLoadAllPictures runs, so a second call returns at once instead of starting a
     * parallel loop.
     */
    private boolean mIsDownOver = true;
    private TimerTask mTimerTask;
    private Timer mTimer;
    private boolean mIsStopDownLoad;
    /**
     * Zero-length array used only as the lock object for the two indices.
     */
    private byte[] mLockIndex = new byte[0];
    /**
     * Index to local path; the string "null" marks a failed download, and a missing key means not
     * yet attempted, which makes the show task wait.
     */
    private HashMap<Integer, String> mLocalImagePaths;

    public PlaybackImageManager(PlaybackImageCallBack callBack, Activity activity) {
        this.mCallBack = callBack;
        // A zero count makes playOrPause and seekBar do nothing until a query has found pictures.
        this.mTotalCount = 0;
        this.mLocalImagePaths = new HashMap<Integer, String>();
        this.mActivity = activity;
    }
    /**
     * 设置设备ID
     * @param deviceId
     */
    public void setDeviceId(int deviceId) {
        this.mDeviceId = deviceId;
    }
    /**
     * 设置base路径
     * @param baseFilePath
     */
    public void setBaseFilePath(String baseFilePath) {
        this.mBaseFilePath = baseFilePath;
    }
        /**
         * 登录device
         * @param devId 设备ID
         * @return 登录句柄，设备不存在时为null
         */
        private LoginHandle loginDevice(int devId) {
            // Returns null for an unknown device and a handle of 0 when login fails, reporting the
            // matching error in both cases; callers check both.
            LoginDevice loginDevice = DeviceManager.instance().getLoginDeviceById(devId);
            LoginHandle loginHandle = null;
            if (loginDevice  == null) {
                if (mCallBack != null) {
                    mCallBack.notifyError(ERROR_CHANNEL_NOT_EXIST, 0);
                }
            } else {
                loginHandle = LoginHandleManager.instance().getLoginHandle(loginDevice);
                if (loginHandle.getHandle() == 0) {
                    if (mCallBack != null) {
                        mCallBack.notifyError(ERROR_LOGIN_FAILED, loginHandle.getLoginResult().emErrorCode);
                    }
                } else {
                    // A reference is added only when none is held, so the per-picture calls from
                    // downLoadPicture keep the count at one.
                    if (loginHandle.getRefCount() == 0) {
                        loginHandle.addRef();
                    }
                }
            }
            return loginHandle;
        }

        /**
         * 播放所有图片
         * @param channelNum 通道号
         * @param startime 开始时间
         * @param endTime 结束时间
         * @param fileLen 图片数量
         */
        public void playByPictures(int channelNum, NET_TIME startime, NET_TIME endTime, int fileLen) {
            /* 登录指定的device */
            LoginHandle loginHandle = loginDevice(mDeviceId);
            if (loginHandle == null) {
                return;
            }
            long handle = loginHandle.getHandle();
            if (0 == handle) {
                return;
            }
         
            mIsPlaying = true;
            // Every slot gets an object so the query can fill the entries in place.
            mFileInfos = new NET_RECORDFILE_INFO[fileLen];
            for (int i = 0; i < fileLen; ++i) {
                mFileInfos[i] = new NET_RECORDFILE_INFO();
            }
            Integer nFileCount = new Integer(-1);
            int nWaitTime = 20000;
            boolean bTime = false;
            /* 查询图片信息 */
            boolean zRet = INetSDK.QueryRecordFile(handle, channelNum,9,
                    startime, endTime, null, mFileInfos, nFileCount, nWaitTime,bTime);
            // On success with pictures, the count and time span are set before downloading, and
            // the download loop runs on this thread, so this call does not return until the loop
            // ends.
            if (true == zRet) {
                if (nFileCount > 0) {
                    /* 查询到图片，下载每一张图片 */
                    LogHelper.d(TAG, "图片数量：" + nFileCount, null);
                    this.mTotalCount = nFileCount;
                    resetTime();
                    downLoadAllPictures(nFileCount);
                } else {
                    mTotalCount = 0;
                    LogHelper.d(TAG, "No picture to show", null);
                    /* 无图片 */
                    if (mCallBack != null) {
                        mCallBack.notifyError(ERROR_NO_PICTURE, 0);
                    }
                }
            } else {
                mTotalCount = 0;
                if (mCallBack != null) {
                    mCallBack.notifyError(ERROR_QUERY_PICTURE_FAILED, 0);
                }
                LogHelper.d(TAG, "QueryRecordFile failed", null);
            }
        }
        
        private void resetTime() {
            // One pair spanning the first picture's start to the last picture's end; needs
            // mTotalCount of at least 1, which playByPictures ensures before calling.
            Time startTime = new Time(mFileInfos[0].starttime);
            Time endTime = new Time(mFileInfos[this.mTotalCount - 1].endtime);
            ArrayList<Pair<Calendar, Calendar>> timeArray = new ArrayList<Pair<Calendar,Calendar>>();
            timeArray.add(new Pair(startTime.getCalendar(), endTime.getCalendar()));
            if (mCallBack != null) {
                mCallBack.setProgressTime(timeArray);
            }
        }
        /**
         * 下载所有图片
         * @param totalCount 图片总数
         */
        private void downLoadAllPictures(int totalCount) {
            // 避免重复下载
            if (!mIsDownOver) {
                return;
            }
            mIsDownOver = false;
            // With five or fewer pictures the loop breaks before the index-5 check can run (with 5
            // pictures the index reaches 5 and 5 >= 5 ends the loop), so display starts here
            // instead.
            if (totalCount <= 5) {
                LogHelper.d(TAG, "图片少于5张，直接显示", null);
                startShowPictures();
            }
            // Each pass reads the index under the lock, downloads that picture synchronously, then
            // advances, stopping when the index reaches mTotalCount or mIsStopDownLoad is set.
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // True at the start of the pass after pictures 0 to 4 are done; startShowPictures
                // ignores repeat calls through mIsShowPic.
                if (mCurDownIndex == 5) {
                    LogHelper.d(TAG, "下载完第5张，开始展示图片", null);
                    startShowPictures();
                }
                if (mIsStopDownLoad) {
                    LogHelper.d(TAG, "停止下载图片", null);
                    break;
                } else {
                    LogHelper.d(TAG, "下载线程等待锁：" + mCurDownIndex, null);

                    int downIndex;
                    synchronized (mLockIndex) {
                        LogHelper.d(TAG, "下载线程获取锁：" + mCurDownIndex, null);
                        // Copied under the lock so a seek during the download does not change
                        // which entry this pass uses.
                        downIndex = mCurDownIndex;
                    }
                    // Start time as 14 digits plus .jpg, the same layout getFileName builds, so
                    // savePicture finds this file.
                    String fileName = String.format(
                            "%04d%02d%02d%02d%02d%02d.jpg", mFileInfos[downIndex].starttime.dwYear, mFileInfos[downIndex].starttime.dwMonth, mFileInfos[downIndex].starttime.dwDay, mFileInfos[downIndex].starttime.dwHour,
                            mFileInfos[downIndex].starttime.dwMinute, mFileInfos[downIndex].starttime.dwSecond);
                    String imagePath = mBaseFilePath + fileName;
                    downLoadPicture(imagePath, mFileInfos[downIndex], downIndex);
                    synchronized (mLockIndex) {
                        // After a seek the index already points at the chosen picture, so it is
                        // kept and the flag cleared; that picture is fetched next pass.
                        if (!mIsSeek) {
                            mCurDownIndex++;
                        } else {
                            mIsSeek = false;
                        }
                        
                        if (mCurDownIndex >= mTotalCount) {
                            break;
                        }
                    }
                    LogHelper.d(TAG, "下载线程释放锁：" + mCurDownIndex, null);

                    try {
                        Thread.yield();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Lets a later playOrPause or seekBar start a new loop.
            this.mIsDownOver = true;
        }
        /**
         * 开始展示图片
         */
        private void startShowPictures() {
            // Guard keeps a second timer from starting; any leftover task and timer are cancelled
            // before the new one is scheduled at one tick per second with no delay.
            if (!mIsShowPic) {
                if (mCallBack != null) {
                    mCallBack.startShowPicture();
                }
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimer = new Timer();
                mTimerTask = new PlayPictureTask();
                mTimer.scheduleAtFixedRate((TimerTask)mTimerTask, 0, 1000);
                mIsShowPic = true;
            }
        }
        /**
         * 显示图片
         * @param index 图片索引
         */
        public void showBitmap(int index) {
            // The looked-up path may be null (never attempted) or "null" (failed); both are passed
            // on to the callback.
            String filePath = this.mLocalImagePaths.get(index);
            if (filePath == null) {
                LogHelper.d(TAG, "之前未下载成功：" + index, null);
            }
            showBitmap(filePath);
        }
        private void showBitmap(String filePath) {
            // The path comes from the caller, but the progress time and end check use
            // mCurShowIndex; the timer task increments it only after this returns.
            LogHelper.d(TAG, "显示第" + mCurShowIndex + "张", null);
            if (mCallBack != null) {
                mCallBack.showPicture(filePath);
                Time curTime = new Time(mFileInfos[mCurShowIndex].starttime);
                mCallBack.changeProgress(mCurShowIndex, curTime.getCalendar());
                // Reached on the last picture, e.g. with 10 pictures at index 9 since 9 + 1 >= 10:
                // playback is paused, indices reset, paths cleared, timer cancelled, the loop told
                // to stop, then onFinish is called.
                if (mCurShowIndex + 1 >= mTotalCount) {
                    changePlayState(false);
                    synchronized (mLockIndex) {
                        mCurDownIndex = 0;
                        mCurShowIndex = 0;
                    }
                    this.mLocalImagePaths.clear();
                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mIsStopDownLoad = true;
                    mIsSeek = false;
                    mIsShowPic = false;
                    mCallBack.onFinish();
                }
            }
        }
        /**
         * 停止下载和展示图片
         */
        public void stopDownLoadAndShowPictures() {
            // The loop sees the flag only after its current download ends, which can take up to
            // the ten-second wait.
            mIsStopDownLoad = true;
            mIsShowPic = false;
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
        /**
         * 下载图片
         * @param imagePath 保存路径
         * @param fileInfo 图片信息
         * @param index 保存索引
         * @return 登录失败或下载请求失败时返回false
         */
        private boolean downLoadPicture(String imagePath, NET_RECORDFILE_INFO fileInfo, int index) {
            LogHelper.d(TAG, "开始下载：" + index, null);
            /* 登录指定的device */
            LoginHandle loginHandle = loginDevice(mDeviceId);
            if (loginHandle == null) {
                // Each failure records "null" for the index so the show task moves past it instead
                // of waiting.
                this.mLocalImagePaths.put(index, "null");
                return false;
            }
            long handle = loginHandle.getHandle();
            if (0 == handle) {
                this.mLocalImagePaths.put(index, "null");
                return false;
            }
            File filePic = new File(imagePath);
            // An existing file is reused without contacting the device, so a partial file must not
            // be left behind.
            if (!filePic.exists()) {
                /* 正常下载 */
                mPlayHandle = INetSDK.DownloadByRecordFile(handle, fileInfo, imagePath, this);
                if (0 == mPlayHandle) {
                    /* 图片下载失败 */
                    LogHelper.d(TAG, "Normal Download pictures failed:" + index, null);
                    this.mLocalImagePaths.put(index, "null");
                    LogHelper.d(TAG, ErrorHelper.getError(INetSDK.GetLastError(), mActivity), null);
                    return false;
                }
                    try {
                        synchronized (mEvent) {
                            // Waits up to 10 s. If invoke fires before the wait starts, bSet is
                            // already set, so the check below still sees success.
                            mEvent.wait(10000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                if (mEvent.bSet) {
                    // During a seek the finished picture is left unrecorded, since the loop is
                    // moving to a different index.
                    if (!mIsSeek) {
                        this.mLocalImagePaths.put(index, imagePath);
                    }
                    mEvent.resetEvent();
                } else {
                    // A timed-out file is deleted so the exists() shortcut above does not reuse it
                    // later.
                    LogHelper.d(TAG, "等待超时，删除残缺图片：" + index, null);
                    File deleteF = new File(imagePath);
                    if (deleteF.exists()) {
                        deleteF.delete();
                    }
                    this.mLocalImagePaths.put(index, "null");
                }
                // The SDK download is stopped whether it finished or timed out.
                INetSDK.StopDownload(mPlayHandle);
            } else {
                /* 已经下载过 */
                this.mLocalImagePaths.put(index, imagePath);

            }

            // True even after a timeout; the outcome is recorded in the map, not the return value.
            return true;
        }
        /**
         * 获取图片名称
         * @param info 图片信息
         * @return 图片文件名
         */
        private String getFileName(NET_RECORDFILE_INFO info) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", info.starttime.dwYear, info.starttime.dwMonth,
                    info.starttime.dwDay, info.starttime.dwHour, info.starttime.dwMinute, info.starttime.dwSecond);
        }
        /**
         * 当前图片的保存
         * @return 是否保存成功
         */
        public boolean savePicture() {
            // Copies the file of the currently shown picture into AppDefine.PICTUREPATH under the
            // same name. It returns false when the folder cannot be created (mkdir creates only
            // the last level), when the source file is missing, or when the copy throws.
            boolean saved = false;
            
            File fPath = new File(AppDefine.PICTUREPATH);
            if (!fPath.exists()) {
                if (!fPath.mkdir()) {
                    return saved;
                }
            }
            String fileName = getFileName(mFileInfos[mCurShowIndex]);
            String oldFilePath = mBaseFilePath + fileName;
            File srcFile = new File(oldFilePath);
            if (!srcFile.exists()) {
                return saved;
            }
            String newFileName = AppDefine.PICTUREPATH + fileName;
            File destFile = new File(newFileName);
            try {
                // forTransfer returns the time the copy took; a copy that does not throw is saved.
                FileUtils.forTransfer(srcFile, destFile);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sound plays whenever a copy was attempted, whether or not it succeeded.
            MusicTool.get().playSound(0, 0);
            return saved;
        }
        /**
         * 控制播放和暂停
         */
        public void playOrPause() {
            // Toggles play state. With no timer, which is the case after finishing or stopping, it
            // restarts from the first picture on a new thread; display starts again from inside
            // downLoadAllPictures.
            if (mTotalCount != 0) {
                changePlayState(!mIsPlaying);
                if (mTimerTask == null) {
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            synchronized (mLockIndex) {
                                mCurDownIndex = 0;
                                mCurShowIndex = 0;
                            }
                            mIsStopDownLoad = false;
                            downLoadAllPictures(mTotalCount);
                        }
                    }).start();
                }
            }
        }
        /**
         * 拖动到指定时间
         * @param time 相对于第一张图片的秒数
         */
        public void seekBar(int time) {
            if (mTotalCount == 0) {
                return;
            }
            // Set before the index changes so a running loop does not increment over the new
            // index.
            mIsSeek = true;
            LogHelper.d(TAG, "主线程等待锁：" + mCurDownIndex, null);
            synchronized (mLockIndex) {
                LogHelper.d(TAG, "主线程获取锁：" + mCurDownIndex, null);
                mCurDownIndex = findIndexBySeekTime(time);
                mCurShowIndex = mCurDownIndex;
            }
            LogHelper.d(TAG, "主线程释放锁：" + mCurDownIndex, null);
            mIsStopDownLoad = false;
            // Starts display and a new loop when none is running; otherwise the running loop picks
            // up the new index on its next pass.
            if (mTimerTask == null || mIsDownOver) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {    
                        startShowPictures();
                        downLoadAllPictures(mTotalCount);
                    }
                }).start();
            }
            // Seeking always resumes playback.
            changePlayState(true);
        }
        /**
         * 查找指定时间的图片索引
         * @param time 相对于第一张图片的秒数
         * @return 图片索引
         */
        private int findIndexBySeekTime(int time) {
            // Linear search. It returns an exact start-time match, or the picture before the first
            // later one. With starts at 0, 10 and 20 s and time 15, index 2 is later, so 1 is
            // returned. A time past every start returns 0.
            final long startTime = new Time(mFileInfos[0].starttime).toSeconds();
            final long seekTime = startTime + time;
            for (int i = 0 ; i < mTotalCount; i++) {
                NET_RECORDFILE_INFO info = mFileInfos[i];
                Time infoTime = new Time(info.starttime);
                if (infoTime.toSeconds() == seekTime) {
                    return i;
                }
                if (infoTime.toSeconds() > seekTime) {
                    if (i > 0) {
                        return i - 1;
                    }
                    return i;
                }
            }
            return 0;
        }
        /**
         * 切换控制按钮的显示
         * @param isPlay
         */
        private void changePlayState(boolean isPlay) {
            mIsPlaying = isPlay;
            if (mCallBack != null) {
                mCallBack.onplayStateChange(mIsPlaying);
            }
        }
        @Override
        public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) {
            // A size of -1 marks the end of a download; other calls report progress and are
            // ignored. The flag is set before notify so a waiter that arrives late still sees it.
            if (dwDownLoadSize == -1) {
                LogHelper.d(TAG, "下载图片完成，通知下载下一张", null);            
                synchronized (mEvent) {
                    /* 通知下载结束 */
                    mEvent.setEvent();
                    mEvent.notify();
                }
            }
        }
        /**
         * 图片播放任务
         */
        private class PlayPictureTask extends TimerTask {

            @Override
            public void run() {
                // Each tick while playing shows the current picture once its map entry exists,
                // otherwise it waits for the next tick. Ticks while paused do nothing.
                if (mIsPlaying) {
                    if (mCurShowIndex < mFileInfos.length) {
                        if (!mLocalImagePaths.containsKey(mCurShowIndex)) {
                            LogHelper.d(TAG, "对应图片还未下载好：" + mCurShowIndex + "继续等待下载完成", null);
                            return;
                        }
                        showBitmap(mLocalImagePaths.get(mCurShowIndex));
                        mCurShowIndex++;
                    }
                }
            }
            
        }
}
