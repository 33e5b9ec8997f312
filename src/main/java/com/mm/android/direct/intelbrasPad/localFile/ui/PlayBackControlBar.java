/*
 * Abstract playback toolbar: a subclass supplies the layout and the time bar, and this class wires
 * up whichever of five image buttons the layout contains. Each click is turned into one of the ID_
 * constants and passed to a ControlListener. Optional auto-hide posts a delayed runnable on a
 * Handler, and each click or show restarts the countdown. The five ID_ constants are also how
 * callers select, show or read buttons. syncState copies button selection and time progress from
 * another bar.
 */
package com.mm.android.direct.intelbrasPad.localFile.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dahua.common.utils.ViewUtils;
import com.mm.android.direct.intelbrasPad.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 回放界面工具栏
 */
public abstract class PlayBackControlBar extends LinearLayout implements View.OnClickListener {
    /**
     * Toolbar-local button ids from 0 to 4, used by onButtonClick, setSelected, setVisibility and
     * getSelected; they are not layout resource ids.
     */
    public static final int ID_CAMERA = 0;
    public static final int ID_SOUND = 1;
    public static final int ID_PLAY = 2;
    public static final int ID_FAST = 3;
    public static final int ID_SLOW = 4;
    protected ControlListener mControlListener;
    /**
     * Left for subclasses to set while the time bar is dragged; this class only reads it in
     * isDragging.
     */
    protected boolean isDraging;
    private boolean needAutoHide;
    private long mDelay;
    private Handler mHandler;
    private Runnable mHideRunnable;
    private ImageView mCamera;
    private ImageView mSound;
    private ImageView mPlay;
    private ImageView mFast;
    private ImageView mSlow;

    /**
     * @param context 上下文
     */
    public PlayBackControlBar(Context context) {
        // The order matters: the layout must be inflated before initButtons looks up buttons with
        // findViewById. These abstract calls run before any subclass field initializers, so
        // subclass fields still hold default values at this point.
        super(context);
        inflateLayout();
        initTimeBar();
        initButtons();
        initAutoHide();
    }

    /**
     * @param context 上下文
     * @param attrs   属性
     */
    public PlayBackControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        initTimeBar();
        initButtons();
        initAutoHide();
    }

    /**
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 默认风格
     */
    public PlayBackControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
        initTimeBar();
        initButtons();
        initAutoHide();
    }

    /**
     * 填充布局
     */
    protected abstract void inflateLayout();
    /**
     * 初始化进度条
     */
    protected abstract void initTimeBar();

    /**
     * 初始化按钮
     */
    protected void initButtons() {
        // Every button is optional; one missing from the layout leaves its field null, and every
        // later use checks for null.
        mCamera = (ImageView) findViewById(R.id.snapshot_btn);
        if (mCamera != null) {
            mCamera.setOnClickListener(this);
        }

        mFast = (ImageView) findViewById(R.id.faster_btn);
        if (mFast != null) {
            mFast.setOnClickListener(this);
        }

        mPlay = (ImageView) findViewById(R.id.play_btn);
        if (mPlay != null) {
            mPlay.setOnClickListener(this);
        }

        mSlow = (ImageView) findViewById(R.id.slower_btn);
        if (mSlow != null) {
            mSlow.setOnClickListener(this);
        }

        mSound = (ImageView) findViewById(R.id.sound_btn);
        if (mSound != null) {
            mSound.setOnClickListener(this);
        }

    }

    /**
     * 初始化自动隐藏
     */
    private void initAutoHide() {
        // Auto-hide starts off with a 5000 ms delay. The Handler is bound to the looper of the
        // thread that builds the view.
        needAutoHide = false;
        mDelay = 5000L;
        mHandler = new Handler();
        mHideRunnable = new AutoHideRunnable(this);
    }

    /**
     * 设置自动隐藏
     * @param autoHide 是否自动隐藏
     * @param delay 隐藏时间
     */
    public void setAutoHide(boolean autoHide, long delay) {
        // Only stores the settings; the timer starts on the next resetHide, for example when the
        // bar is made VISIBLE or a button is clicked.
        needAutoHide = autoHide;
        this.mDelay = delay;
    }

    /**
     * 设置可见性
     * @param visibility 可见性
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the bar restarts the auto-hide countdown; hiding it does not cancel a pending
        // hide.
        if (visibility == VISIBLE) {
            resetHide();
        }
    }

    /**
     * 设置按钮背景图
     * @param id 按钮ID
     * @param resId 背景图
     */
    public void setBtnBackground(int id, int resId) {
        ((ImageView) findViewByID(id)).setImageResource(resId);
    }

    /**
     * 重置隐藏
     */
    public void resetHide() {
        // Removing before posting keeps at most one hide pending, so each call restarts the full
        // delay. With a 5000 ms delay and a click at 3 s, the bar hides at 8 s, not at 5 s.
        if (needAutoHide) {
            mHandler.removeCallbacks(mHideRunnable);
            mHandler.postDelayed(mHideRunnable, mDelay);
        }
    }


    /**
     * 控制按钮点击事件
     * @param v 点击视图
     */
    @Override
    public void onClick(View v) {
        // With no listener set, a click does nothing, not even restart the auto-hide timer.
        if (mControlListener != null) {
            resetHide();

            switch (v.getId()) {
                case R.id.snapshot_btn:
                    mControlListener.onButtonClick(ID_CAMERA);
                    break;
                case R.id.slower_btn:
                    mControlListener.onButtonClick(ID_SLOW);
                    break;
                case R.id.play_btn:
                    mControlListener.onButtonClick(ID_PLAY);
                    break;
                case R.id.faster_btn:
                    mControlListener.onButtonClick(ID_FAST);
                    break;
                case R.id.sound_btn:
                    mControlListener.onButtonClick(ID_SOUND);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     *
     * @param setControlListener 控制监听器
     */
    public void setControlListener(ControlListener setControlListener) {
        this.mControlListener = setControlListener;
    }

    /**
     * @param timeSlices 时间片段列表
     */
    public abstract void setTimeSlices(ArrayList<Pair<Calendar, Calendar>> timeSlices);

    /**
     *
     * @return 获取进度条当前进度
     */
    public abstract float getTimeProgress();

    /**
     * 设置当前时间
     * @param time 时间
     */
    public abstract void setTime(Calendar time);


    /**
     * 设置进度条当前进度
     * @param progress 进度
     */
    public abstract void setTimeProgress(float progress);


    /**
     * 根据进度获取时间
     * @param progress 进度
     * @return 时间
     */
    public abstract Calendar getTime(float progress);

    /**
     * 根据ID查找组件
     * @param id ID
     * @return 组件
     */
    protected View findViewByID(int id) {
        // Maps an ID_ constant to its button field. Note the capital "ID": this is separate from
        // findViewById. It returns null for an unknown id or for a button missing from the layout.
        View view = null;
        switch (id) {
            case ID_CAMERA:
                view = mCamera;
                break;
            case ID_SOUND:
                view = mSound;
                break;
            case ID_PLAY:
                view = mPlay;
                break;
            case ID_FAST:
                view = mFast;
                break;
            case ID_SLOW:
                view = mSlow;
                break;
            default:
                break;
        }
        return view;
    }

    /**
     *
     * @param origin 同步来源
     */
    public void syncState(PlayBackControlBar origin) {
        // A button absent from origin reads as not selected, so the same button here is cleared.
        setSelected(ID_CAMERA, origin.getSelected(ID_CAMERA));
        setSelected(ID_SLOW, origin.getSelected(ID_SLOW));
        setSelected(ID_FAST, origin.getSelected(ID_FAST));
        setSelected(ID_PLAY, origin.getSelected(ID_PLAY));
        setSelected(ID_SOUND, origin.getSelected(ID_SOUND));
        setTimeProgress(origin.getTimeProgress());
    }

    /**
     * 清除
     */
    public void clear() {
        setTimeProgress(0);
    }

    /**
     * 最后时间
     *
     * @return 时间
     */
    public abstract Calendar getLastTime();


    /**
     * 起始时间
     *
     * @return 时间
     */
    public abstract Calendar getBeginTime();


    /**
     * 选择时间
     *
     * @return 时间
     */
    public Calendar getTime() {
        // Composes the two abstract methods, so the subclass decides how progress maps to a
        // Calendar.
        float selectProgress = getTimeProgress();

        return getTime(selectProgress);
    }

    /**
     * 是否在拖动
     *
     * @return true-是 false-否
     */
    public boolean isDragging() {
        return isDraging;
    }

    /**
     * 旋转方向改变
     */
    public abstract void onOnrientationChanged();

    /**
     * @param id 组件ID
     * @param selected 是否选中
     */
    public void setSelected(int id, boolean selected) {
        View v = findViewByID(id);
        if (v != null) {
            v.setSelected(selected);
        }
    }

    public void setVisibility(int id, int visibility) {
        View v = findViewByID(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * @return 按钮个数
     */
    protected int getBtnCount() {
        // INVISIBLE buttons still count, because they keep their space; only missing or GONE
        // buttons are skipped. For example, with sound set to GONE and the other four present, the
        // result is 4.
        int count = 0;
        if (mCamera != null && mCamera.getVisibility() != GONE) {
            count++;
        }
        if (mFast != null && mFast.getVisibility() != GONE) {
            count++;
        }
        if (mPlay != null && mPlay.getVisibility() != GONE) {
            count++;
        }
        if (mSlow != null && mSlow.getVisibility() != GONE) {
            count++;
        }
        if (mSound != null && mSound.getVisibility() != GONE) {
            count++;
        }
        return count;
    }

    /**
     * @param id 按钮id
     * @return true-选中 false-未选中
     */
    public boolean getSelected(int id) {
        // A missing button or an unknown id reads as false rather than failing.
        View v = findViewByID(id);
        if (v != null) {
            return v.isSelected();
        }
        return false;
    }

    /**
     * 控制按钮监听器
     */
    public interface ControlListener {
        /**
         * 按钮点击回调
         * @param id 按钮ID
         */
        void onButtonClick(int id);

        /**
         * 进度条停止拖动
         * @param progress 进度百分比
         */
        void onSeekBarStop(float progress);

        /**
         * 进度条开始拖动
         */
        void onStartSeek();
    }

    /**
     * 自动隐藏Runable
     */
    public static class AutoHideRunnable implements Runnable {

        /**
         * The weak reference lets a pending hide avoid keeping the bar alive; if the view has been
         * collected, run does nothing.
         */
        WeakReference<View> ref;

        public AutoHideRunnable(View view) {
            ref = new WeakReference<View>(view);
        }

        @Override
        public void run() {
            // Calls get() twice, so the view is hidden only if it is still reachable at both
            // points.
            if (ref != null && ref.get() != null) {
                ViewUtils.animateToHide(ref.get());
            }
        }
    }
}
