/*
 * A View that holds one cell's display state in fields and paints all of it in drawCell, which
 * both onDraw and capture use. The public setters call postInvalidate, so they can be called from
 * any thread. The centre mark shows wait first, then refresh, then replay, then open. getControl
 * uses the same order but skips wait. The toolbar draws three square slots, each as wide as the
 * toolbar is high, at the right end. reset leaves slot images, slot visibility, selection, tint,
 * toolbar height and the eZoom flag as they were. mSurfaceW and mSurfaceH are package fields that
 * PlayWindow uses to notice size changes.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the window grid library's cell: one window of a PlayWindow. No video is
 * rendered; a playing cell draws a plain frame naming its camera, plus the selection border,
 * the centre button or wait mark, the PTZ direction and the toolbar (text, slot images, flashing
 * slots).
 */
public class CellWindow extends View implements IWindow {
    static final int SLOTS = 3;

    private final int mIndex;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile String mName;
    private volatile boolean mPlaying;
    private volatile boolean mOpen = true;
    private volatile boolean mRefresh;
    private volatile boolean mReplay;
    private volatile boolean mWait;
    private volatile String mToolbarText;
    private volatile IWindowListener.Direction mPtz;
    private final int[] mSlotImage = new int[SLOTS];
    private final boolean[] mSlotVisible = new boolean[SLOTS];
    private final boolean[] mSlotFlash = new boolean[SLOTS];
    private boolean mSelected;
    private boolean mTinted;
    private boolean mEZoom;
    private float mScale = 1.0f;
    private int mToolbarHeight;
    int mSurfaceW = -1;
    int mSurfaceH = -1;

    public CellWindow(Context context, int index) {
        super(context);
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void showOpenBtn() {
        mOpen = true;
        postInvalidate();
    }

    public void hideOpenBtn() {
        mOpen = false;
        postInvalidate();
    }

    public void showRefreshBtn() {
        mRefresh = true;
        postInvalidate();
    }

    public void hideRefreshBtn() {
        mRefresh = false;
        postInvalidate();
    }

    public void showReplayBtn() {
        mReplay = true;
        postInvalidate();
    }

    public void hideReplayBtn() {
        mReplay = false;
        postInvalidate();
    }

    public void showWaitProgress() {
        mWait = true;
        postInvalidate();
    }

    public void hideWaitProgress() {
        mWait = false;
        postInvalidate();
    }

    /** The centre button shown, or null: what a tap on the cell's centre reports. */
    public IWindowListener.ControlType getControl() {
        if (mRefresh) {
            return IWindowListener.ControlType.Control_Reflash;
        }
        if (mReplay) {
            return IWindowListener.ControlType.Control_Replay;
        }
        if (mOpen) {
            return IWindowListener.ControlType.Control_Open;
        }
        return null;
    }

    public void setCameraName(String name) {
        mName = name;
        postInvalidate();
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
        postInvalidate();
    }

    public void setToolbarText(String text) {
        mToolbarText = text;
        postInvalidate();
    }

    public void setPtzDirection(IWindowListener.Direction direction) {
        mPtz = direction == IWindowListener.Direction.Unkown_Value ? null : direction;
        postInvalidate();
    }

    public synchronized void setSlotImage(int slot, int resId) {
        if (slot >= 0 && slot < SLOTS) {
            mSlotImage[slot] = resId;
            mSlotVisible[slot] = true;
        }
        postInvalidate();
    }

    public synchronized void setSlotVisible(int slot, boolean visible) {
        if (slot >= 0 && slot < SLOTS) {
            mSlotVisible[slot] = visible;
        }
        postInvalidate();
    }

    public synchronized void setSlotFlash(int slot, boolean flash) {
        if (slot >= 0 && slot < SLOTS) {
            mSlotFlash[slot] = flash;
        }
        postInvalidate();
    }

    void setSelectedCell(boolean selected) {
        mSelected = selected;
        invalidate();
    }

    void setTinted(boolean tinted) {
        mTinted = tinted;
        invalidate();
    }

    void setToolbarHeight(int px) {
        mToolbarHeight = px;
        invalidate();
    }

    public void setEZoomEnabled(boolean enabled) {
        mEZoom = enabled;
        if (!enabled) {
            setScale(1.0f);
        }
    }

    public boolean isEZoomEnabled() {
        return mEZoom;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
        postInvalidate();
    }

    /** Back to the state of a new cell: empty, open button shown. */
    public synchronized void reset() {
        mName = null;
        mPlaying = false;
        mToolbarText = null;
        mPtz = null;
        mOpen = true;
        mRefresh = false;
        mReplay = false;
        mWait = false;
        mScale = 1.0f;
        for (int i = 0; i < SLOTS; i++) {
            mSlotFlash[i] = false;
        }
        postInvalidate();
    }

    /** A JPEG-ready picture of the cell as drawn now (352x288 when the cell is not on screen). */
    public Bitmap capture() {
        int w = getWidth() > 0 ? getWidth() : 352;
        int h = getHeight() > 0 ? getHeight() : 288;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCell(new Canvas(bmp), w, h);
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCell(canvas, getWidth(), getHeight());
    }

    private synchronized void drawCell(Canvas canvas, int w, int h) {
        canvas.drawColor(mTinted ? Color.rgb(30, 70, 30) : Color.rgb(24, 24, 24));
        float unit = Math.max(12, Math.min(w, h) / 10f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        String name = mName;
        if (name != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(mPlaying ? Color.rgb(74, 144, 217) : Color.GRAY);
            canvas.drawRect(8, 8, w - 8, h - 8, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(unit * 0.6f * Math.min(mScale, 3));
            canvas.drawText(name, w / 2f, h / 2f - unit, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(unit * 1.5f);
        String centre = mWait ? "..." : mRefresh ? "\u21bb" : mReplay ? "\u25b6" : mOpen ? "+" : null;
        if (centre != null) {
            canvas.drawText(centre, w / 2f, h / 2f + unit / 2, mPaint);
        }
        if (mPtz != null) {
            mPaint.setTextSize(unit * 0.6f);
            canvas.drawText("PTZ " + mPtz.name(), w / 2f, h / 2f + unit * 1.5f, mPaint);
        }
        if (mToolbarHeight > 0) {
            int top = h - mToolbarHeight;
            mPaint.setColor(Color.argb(160, 0, 0, 0));
            canvas.drawRect(0, top, w, h, mPaint);
            String text = mToolbarText;
            if (text != null) {
                mPaint.setColor(Color.WHITE);
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setTextSize(mToolbarHeight * 0.5f);
                canvas.drawText(text, 6, h - mToolbarHeight * 0.3f, mPaint);
            }
            for (int i = 0; i < SLOTS; i++) {
                Rect r = new Rect(w - (SLOTS - i) * mToolbarHeight, top, w - (SLOTS - i - 1) * mToolbarHeight, h);
                if (mSlotVisible[i] && mSlotImage[i] != 0) {
                    Drawable d = getResources().getDrawable(mSlotImage[i]);
                    d.setBounds(r);
                    d.draw(canvas);
                }
                if (mSlotFlash[i]) {
                    mPaint.setColor(Color.RED);
                    canvas.drawCircle(r.centerX(), r.centerY(), mToolbarHeight / 5f, mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mSelected ? 4 : 1);
        mPaint.setColor(mSelected ? Color.rgb(255, 165, 0) : Color.DKGRAY);
        canvas.drawRect(0, 0, w, h, mPaint);
    }
}
