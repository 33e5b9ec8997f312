package com.mm.pc.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DirectCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.FileCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.pc.playerManager.IEventListener;
import com.mm.uc.CellWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the player library's player: one per window and camera. No stream is decoded;
 * opening logs in to the camera's recorder through the login manager (or reads the .dav file of
 * a FileCamera) and then runs a play clock that reports the play time each second: now for a
 * live camera, from begin to end (speed-scaled, seekable, pausable) for playback and files.
 * Every event goes to the listener on the main thread, reported under this player's index.
 */
public class Player {
    public enum PlayerStatus { STOPED, PLAYING, PAUSE }

    public enum ResultSource { CALL_PLAY, CALL_STOP }

    private final Handler mMain = new Handler(Looper.getMainLooper());

    protected final Camera mCamera;
    private final int mIndex;
    private final Map<Object, Object> mFlags;
    private final CellWindow mCell;
    private volatile IEventListener mListener;
    private volatile PlayerStatus mStatus = PlayerStatus.STOPED;
    private volatile boolean mStreamPlayed;
    private volatile float mSpeed = 1.0f;
    private int mSession;
    private boolean mOpened;
    private long mBegin;
    private long mEnd = -1;
    private double mCur;
    private Timer mClock;
    private DavFile mRecord;

    public Player(Camera camera, int index, Map<Object, Object> flags, CellWindow cell) {
        mCamera = camera;
        mIndex = index;
        mFlags = flags;
        mCell = cell;
    }

    public PlayerStatus getPlayerStatus() {
        return mStatus;
    }

    public boolean isStreamPlayed() {
        return mStreamPlayed;
    }

    public float getPlaySpeed() {
        return mSpeed;
    }

    public void setPlaySpeed(float speed) {
        mSpeed = speed;
    }

    public Object getFlag(String key) {
        return mFlags.get(key);
    }

    // ---- used by PlayerComponent ----

    /** The index this player's events carry (window index, or base + window for a brother). */
    public int getIndex() {
        return mIndex;
    }

    public void setEventListener(IEventListener listener) {
        mListener = listener;
    }

    /** Opens the camera and starts playing; blocks for the login. Reports as a device would. */
    public void open() {
        int session;
        synchronized (this) {
            closeLocked();
            session = mSession;
        }
        final int index = mIndex;
        report(l -> l.onStreamStartRequest(index));
        long begin;
        long end = -1;
        if (mCamera instanceof FileCamera) {
            long[] span = DavFile.readSpan(((FileCamera) mCamera).getFilePath());
            if (span == null) {
                report(l -> l.onBadFile(index));
                report(l -> l.onPlayerResult(index, 0, ResultSource.CALL_PLAY));
                return;
            }
            begin = span[0];
            end = span[1];
            final Time b = new Time(begin);
            final Time e = new Time(end);
            report(l -> l.onFileTime(index, b, e));
        } else {
            DirectCamera camera = (DirectCamera) mCamera;
            LoginHandle handle = LoginHandleManager.instance().getLoginHandle(camera.getLoginDevice());
            if (handle.getHandle() == 0) {
                final int error = handle.getLoginResult().emErrorCode;
                report(l -> l.onPlayerResult(index, error, ResultSource.CALL_PLAY));
                return;
            }
            begin = System.currentTimeMillis() / 1000;
            if (camera instanceof DirectPlaybackCamera) {
                DirectPlaybackCamera playback = (DirectPlaybackCamera) camera;
                if (playback.getBeginTime() != null) {
                    begin = new Time(playback.getBeginTime()).toSeconds();
                }
                end = playback.getEndTime() == null ? begin : new Time(playback.getEndTime()).toSeconds();
            }
        }
        synchronized (this) {
            if (session != mSession) {
                return;
            }
            mOpened = true;
            mBegin = begin;
            mEnd = end;
            mCur = begin;
            startLocked();
        }
        mCell.setCameraName(mCamera.toString());
        mCell.setPlaying(true);
        report(l -> l.onPlayerResult(index, 1, ResultSource.CALL_PLAY));
        report(l -> l.onStreamPlayed(index));
    }

    public synchronized void close() {
        closeLocked();
    }

    public synchronized void pause() {
        if (mStatus == PlayerStatus.PLAYING) {
            mStatus = PlayerStatus.PAUSE;
        }
    }

    public synchronized void resume() {
        if (mStatus == PlayerStatus.PAUSE) {
            mStatus = PlayerStatus.PLAYING;
        }
    }

    /** Moves the play clock (within the span) and plays on from there. */
    public void seek(Time time) {
        synchronized (this) {
            if (!mOpened || mEnd < 0) {
                return;
            }
            mCur = Math.max(mBegin, Math.min(mEnd, time.toSeconds()));
            if (mClock == null) {
                startLocked();
            }
            mStatus = PlayerStatus.PLAYING;
        }
        final int index = mIndex;
        final Time now = getCurTime();
        report(l -> l.onPlayerTime(index, now));
        report(l -> l.onStreamPlayed(index));
    }

    public synchronized Time getCurTime() {
        if (mEnd < 0) {
            return new Time(System.currentTimeMillis() / 1000);
        }
        return new Time((long) mCur);
    }

    /** Writes a JPEG of the cell to path: 1 = written, 0 = no picture (not playing) or failed. */
    public int snapShot(String path) {
        if (!mStreamPlayed) {
            return 0;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap bmp = mCell.capture();
        try (OutputStream out = new FileOutputStream(file)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Starts writing a .dav recording of the play time to path: 1 = started. */
    public synchronized int startRecord(String path) {
        if (!mStreamPlayed || mRecord != null) {
            return 0;
        }
        try {
            mRecord = new DavFile(path, mCamera.toString(), getCurTime().toSeconds());
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized void stopRecord() {
        if (mRecord == null) {
            return;
        }
        try {
            mRecord.write(getCurTime().toSeconds());
            mRecord.close();
        } catch (IOException e) {
            // the records written so far stay
        }
        mRecord = null;
    }

    public synchronized boolean isRecording() {
        return mRecord != null;
    }

    // ---- the play clock ----

    private void startLocked() {
        final int session = mSession;
        mStatus = PlayerStatus.PLAYING;
        mStreamPlayed = true;
        mClock = new Timer("player-" + mIndex, true);
        mClock.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick(session);
            }
        }, 1000, 1000);
    }

    private void tick(int session) {
        final int index = mIndex;
        boolean finished = false;
        Time now;
        synchronized (this) {
            if (session != mSession || mStatus != PlayerStatus.PLAYING) {
                return;
            }
            if (mEnd >= 0) {
                mCur = Math.min(mEnd, mCur + mSpeed);
                finished = mCur >= mEnd;
            }
            now = getCurTime();
            if (mRecord != null) {
                try {
                    mRecord.write(now.toSeconds());
                } catch (IOException e) {
                    mRecord = null;
                    report(l -> l.onRecordStop(index, 1));
                }
            }
            if (finished) {
                closeLocked();
            }
        }
        final Time time = now;
        report(l -> l.onPlayerTime(index, time));
        if (finished) {
            report(l -> l.onPlayFinished(index));
        }
    }

    private void closeLocked() {
        mSession++;
        if (mClock != null) {
            mClock.cancel();
            mClock = null;
        }
        if (mRecord != null) {
            stopRecord();
            final int index = mIndex;
            report(l -> l.onRecordStop(index, 0));
        }
        if (mStreamPlayed) {
            mCell.setPlaying(false);
        }
        mStatus = PlayerStatus.STOPED;
        mStreamPlayed = false;
    }

    private interface Event {
        void send(IEventListener listener);
    }

    private void report(final Event event) {
        mMain.post(new Runnable() {
            public void run() {
                IEventListener listener = mListener;
                if (listener != null) {
                    event.send(listener);
                }
            }
        });
    }
}
