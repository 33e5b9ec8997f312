package com.mm.pc.component;

import android.os.Handler;
import android.os.Looper;

import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.player.DirectPlayBackPlayer;
import com.mm.pc.player.Player;
import com.mm.pc.playerManager.IEventListener;
import com.mm.pc.playerManager.Strategy;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the player library's multi-window player component bound to a PlayWindow: per
 * window a camera and its player (plus an optional "brother" playback camera the window can be
 * switched to), per-window flags, paging and selection (kept by the PlayWindow), toolbar
 * state, snapshots and recordings. The *Async calls run in order per window on a worker thread;
 * results come back through the IEventListener on the main thread (result 1 = success).
 */
public class PlayerComponent {
    private final PlayWindow mWindow;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<Integer, Camera> mCameras = new TreeMap<Integer, Camera>();
    private final Map<Integer, Player> mPlayers = new HashMap<Integer, Player>();
    private final Map<Integer, Camera> mBrotherCameras = new HashMap<Integer, Camera>();
    private final Map<Integer, Player> mBrotherPlayers = new HashMap<Integer, Player>();
    private final Set<Integer> mOnBrother = new HashSet<Integer>();
    private final Map<Integer, Map<Object, Object>> mFlags = new HashMap<Integer, Map<Object, Object>>();
    private final Map<Integer, ExecutorService> mWorkers = new HashMap<Integer, ExecutorService>();
    private final Map<String, Integer> mToolbarImages = new HashMap<String, Integer>();
    private IEventListener mEventListener;
    private Strategy mStrategy;
    private int mAudioWin = -1;
    private volatile boolean mPlayPages;

    public PlayerComponent(IWindowComponent window) {
        mWindow = (PlayWindow) window;
        // once the app plays by pages, windows with cameras that come into view play too
        mWindow.setOnPageShown(new Runnable() {
            public void run() {
                for (int win : currentPageWindows()) {
                    if (mPlayPages && !isStreamPlayed(win)) {
                        playAsync(win);
                    }
                }
            }
        });
    }

    public void init(int maxWindows, int cellsPerPage, int flags) {
        mWindow.init(maxWindows, cellsPerPage);
    }

    public void setEventListener(IEventListener listener) {
        synchronized (this) {
            mEventListener = listener;
            for (Player p : mPlayers.values()) {
                p.setEventListener(listener);
            }
            for (Player p : mBrotherPlayers.values()) {
                p.setEventListener(listener);
            }
        }
        mWindow.setWindowListener(listener);
    }

    public void setStrategy(Strategy strategy) {
        mStrategy = strategy;
    }

    // ---- cameras and players ----

    public synchronized void addCamera(int win, Camera camera) {
        Player old = mPlayers.remove(win);
        if (old != null) {
            old.close();
        }
        mOnBrother.remove(win);
        mCameras.put(win, camera);
        mPlayers.put(win, newPlayer(camera, win, win));
        CellWindow cell = mWindow.getCell(win);
        if (cell != null) {
            cell.setCameraName(camera.toString());
        }
    }

    public synchronized void setCameras(Map<Integer, Camera> cameras) {
        for (Map.Entry<Integer, Camera> e : cameras.entrySet()) {
            addCamera(e.getKey(), e.getValue());
        }
    }

    /** A second (playback) camera of the window; its events carry index baseIndex + win. */
    public synchronized void addBrotherCamera(int win, int baseIndex, DirectPlaybackCamera camera) {
        Player old = mBrotherPlayers.remove(win);
        if (old != null) {
            old.close();
        }
        mBrotherCameras.put(win, camera);
        mBrotherPlayers.put(win, newPlayer(camera, win, baseIndex + win));
    }

    public synchronized Camera getBrotherCamera(int win) {
        return mBrotherCameras.get(win);
    }

    /** Toggles the window between its camera and its brother camera; the one left is stopped. */
    public synchronized void switchPlayer(int win, boolean stopCurrent) {
        if (!mBrotherPlayers.containsKey(win) && !mOnBrother.contains(win)) {
            return;
        }
        Player current = getPlayer(win);
        if (current != null) {
            current.close();
        }
        if (!mOnBrother.remove(win)) {
            mOnBrother.add(win);
        }
    }

    public synchronized void removeCamera(int win) {
        Player p = mPlayers.remove(win);
        if (p != null) {
            p.close();
        }
        p = mBrotherPlayers.remove(win);
        if (p != null) {
            p.close();
        }
        mCameras.remove(win);
        mBrotherCameras.remove(win);
        mOnBrother.remove(win);
        flags(win).clear();
        if (mAudioWin == win) {
            mAudioWin = -1;
        }
        CellWindow cell = mWindow.getCell(win);
        if (cell != null) {
            cell.setCameraName(null);
            cell.setPlaying(false);
        }
    }

    /** Removes every camera; clearUi also empties the cells at once. Then reports Event_Remove_All_Camera. */
    public void clearCamera(boolean clearUi) {
        synchronized (this) {
            for (Integer win : new HashSet<Integer>(mCameras.keySet())) {
                removeCamera(win);
            }
            if (clearUi) {
                mWindow.clearCellWindow();
            }
        }
        mMain.post(new Runnable() {
            public void run() {
                IEventListener listener = mEventListener;
                if (listener != null) {
                    listener.onEvent(IWindowListener.EventType.Event_Remove_All_Camera, null, null);
                }
            }
        });
    }

    public synchronized Camera getCamera(int win) {
        return mOnBrother.contains(win) ? mBrotherCameras.get(win) : mCameras.get(win);
    }

    public synchronized Map<Integer, Camera> getAllCameras() {
        Map<Integer, Camera> all = new TreeMap<Integer, Camera>();
        for (Integer win : mCameras.keySet()) {
            all.put(win, getCamera(win));
        }
        return all;
    }

    public synchronized Player getPlayer(int win) {
        return mOnBrother.contains(win) ? mBrotherPlayers.get(win) : mPlayers.get(win);
    }

    public Player.PlayerStatus getPlayerStatus(int win) {
        Player p = getPlayer(win);
        return p == null ? Player.PlayerStatus.STOPED : p.getPlayerStatus();
    }

    public boolean isStreamPlayed(int win) {
        Player p = getPlayer(win);
        return p != null && p.isStreamPlayed();
    }

    public Time getCurTime(int win) {
        Player p = getPlayer(win);
        return p == null ? null : p.getCurTime();
    }

    public float getPlaySpeed(int win) {
        Player p = getPlayer(win);
        return p == null ? 1.0f : p.getPlaySpeed();
    }

    public void setPlaySpeed(int win, float speed) {
        Player p = getPlayer(win);
        if (p != null) {
            p.setPlaySpeed(speed);
        }
    }

    // ---- playing ----

    /** Plays the window's camera at once on the caller's thread (events still come on the main thread). */
    public void play(int win) {
        Player p = getPlayer(win);
        if (p != null) {
            p.open();
        }
    }

    public void playAsync(int win) {
        final Player p = getPlayer(win);
        if (p != null) {
            worker(win).execute(new Runnable() {
                public void run() {
                    p.open();
                }
            });
        }
    }

    public void stop(int win) {
        Player p = getPlayer(win);
        if (p != null) {
            p.close();
        }
    }

    /** Stops the window's player, then reports onPlayerResult(index, 1, CALL_STOP). */
    public void stopAsync(int win) {
        final Player p = getPlayer(win);
        if (p == null) {
            return;
        }
        final int index = p.getIndex();
        worker(win).execute(new Runnable() {
            public void run() {
                p.close();
                mMain.post(new Runnable() {
                    public void run() {
                        IEventListener listener = mEventListener;
                        if (listener != null) {
                            listener.onPlayerResult(index, 1, Player.ResultSource.CALL_STOP);
                        }
                    }
                });
            }
        });
    }

    public void playCurPageAsync() {
        mPlayPages = true;
        for (int win : currentPageWindows()) {
            playAsync(win);
        }
    }

    public void stopCruPageAsync() {
        for (int win : currentPageWindows()) {
            stopAsync(win);
        }
    }

    public void pauseAsync(int win) {
        final Player p = getPlayer(win);
        if (p != null) {
            worker(win).execute(new Runnable() {
                public void run() {
                    p.pause();
                }
            });
        }
    }

    public void resumeAsync(int win) {
        final Player p = getPlayer(win);
        if (p != null) {
            worker(win).execute(new Runnable() {
                public void run() {
                    p.resume();
                }
            });
        }
    }

    public void seekAsync(int win, final Time time) {
        final Player p = getPlayer(win);
        if (p != null) {
            worker(win).execute(new Runnable() {
                public void run() {
                    p.seek(time);
                }
            });
        }
    }

    // ---- flags ----

    public void addFlag(int win, Object key, Object value) {
        flags(win).put(key, value);
    }

    public Object getFlag(int win, Object key) {
        return flags(win).get(key);
    }

    // ---- capture and audio ----

    /** 1 = a JPEG of the cell was written at path. */
    public int snapShot(int win, String path) {
        Player p = getPlayer(win);
        return p == null ? 0 : p.snapShot(path);
    }

    /** 1 = recording into the .dav file at path. */
    public int startRecord(int win, String path) {
        Player p = getPlayer(win);
        return p == null ? 0 : p.startRecord(path);
    }

    public void stopRecord(int win) {
        Player p = getPlayer(win);
        if (p != null) {
            p.stopRecord();
        }
    }

    public boolean isRecording(int win) {
        Player p = getPlayer(win);
        return p != null && p.isRecording();
    }

    /** 1 = the window's sound is on (only one window has sound). */
    public synchronized int playAudio(int win) {
        if (getPlayer(win) == null) {
            return 0;
        }
        mAudioWin = win;
        return 1;
    }

    public synchronized void stopAudio(int win) {
        if (mAudioWin == win) {
            mAudioWin = -1;
        }
    }

    public synchronized void closeAllAudio() {
        mAudioWin = -1;
    }

    // ---- windows, pages, selection ----

    public IWindow getWindow(int win) {
        return mWindow.getCell(win);
    }

    public void setCellSelected(int win) {
        mWindow.selectWindow(win, false);
    }

    public int getSelectedWindowIndex() {
        return mWindow.getSelectedWindowIndex();
    }

    /** The windows the split gives back stop what they play and lose their cameras. */
    public void setSplitMode(int split) {
        synchronized (this) {
            for (Integer win : new HashSet<Integer>(mCameras.keySet())) {
                if (split > 0 && win >= mWindow.getWindowCount(split)) {
                    removeCamera(win);
                }
            }
        }
        mWindow.setSplit(split);
    }

    public int getSplitNumber() {
        return mWindow.getSplitNumber();
    }

    public void maximizeWindow(int win) {
        mWindow.maximize(win);
    }

    public boolean isWindowMaximized() {
        return mWindow.isWindowMaximized();
    }

    public int getCurrentPage() {
        return mWindow.getCurrentPage();
    }

    /** The last page's index (pages - 1). */
    public int getPageCount() {
        return mWindow.getPageCount() - 1;
    }

    public int getPageCellNumber() {
        return mWindow.getPageCellNumber();
    }

    public int getWinIndex(int position) {
        return mWindow.getWinIndex(position);
    }

    public int getWinPosition(int win) {
        return mWindow.getWinPosition(win);
    }

    // ---- toolbar, zoom, PTZ mark ----

    public void setToolbarImage(String key, int drawableId) {
        mToolbarImages.put(key, drawableId);
    }

    public void showToolbarImage(int win, int slot, String key) {
        CellWindow cell = mWindow.getCell(win);
        Integer image = mToolbarImages.get(key);
        if (cell != null && image != null) {
            cell.setSlotImage(slot, image);
        }
    }

    public void setToolbarImageVisible(int win, int slot, boolean visible) {
        CellWindow cell = mWindow.getCell(win);
        if (cell != null) {
            cell.setSlotVisible(slot, visible);
        }
    }

    public void setToolbarText(int win, String text) {
        mWindow.setToolbarText(win, text);
    }

    public void cleanToolbarText(int win) {
        mWindow.cleanToolbarText(win);
    }

    public void startToolbarBtnFlash(int win, int slot, IWindowComponent.FlashMode mode) {
        mWindow.startToolbarBtnFlash(win, slot, mode);
    }

    public void stopToolbarBtnFlash(int win, int slot, IWindowComponent.FlashMode mode) {
        mWindow.stopToolbarBtnFlash(win, slot, mode);
    }

    public void enableEZoom(int win) {
        CellWindow cell = mWindow.getCell(win);
        if (cell != null) {
            cell.setEZoomEnabled(true);
        }
    }

    public void disableEZoom(int win) {
        CellWindow cell = mWindow.getCell(win);
        if (cell != null) {
            cell.setEZoomEnabled(false);
        }
    }

    public float getScale(int win) {
        CellWindow cell = mWindow.getCell(win);
        return cell == null ? 1.0f : cell.getScale();
    }

    public void setIdentity(int win) {
        CellWindow cell = mWindow.getCell(win);
        if (cell != null) {
            cell.setScale(1.0f);
        }
    }

    public void notifyPTZEvent(int win, IWindowListener.Direction direction) {
        CellWindow cell = mWindow.getCell(win);
        if (cell != null) {
            cell.setPtzDirection(direction);
        }
    }

    // ---- internals ----

    private Player newPlayer(Camera camera, int win, int index) {
        CellWindow cell = mWindow.getCell(win);
        Player p = camera instanceof DirectPlaybackCamera
                ? new DirectPlayBackPlayer((DirectPlaybackCamera) camera, index, flags(win), cell)
                : new Player(camera, index, flags(win), cell);
        p.setEventListener(mEventListener);
        return p;
    }

    private synchronized Map<Object, Object> flags(int win) {
        Map<Object, Object> f = mFlags.get(win);
        if (f == null) {
            f = Collections.synchronizedMap(new HashMap<Object, Object>());
            mFlags.put(win, f);
        }
        return f;
    }

    private synchronized ExecutorService worker(int win) {
        ExecutorService w = mWorkers.get(win);
        if (w == null) {
            w = Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "player-worker");
                    t.setDaemon(true);
                    return t;
                }
            });
            mWorkers.put(win, w);
        }
        return w;
    }

    private int[] currentPageWindows() {
        int n = getPageCellNumber();
        int page = getCurrentPage();
        int[] wins = new int[n];
        int count = 0;
        for (int pos = page * n; pos < (page + 1) * n; pos++) {
            int win = getWinIndex(pos);
            if (win >= 0 && getPlayer(win) != null) {
                wins[count++] = win;
            }
        }
        return java.util.Arrays.copyOf(wins, count);
    }
}
