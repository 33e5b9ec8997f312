/*
 * Draws a playback timeline that scrolls sideways under a fixed centre thumb. Two numbers define
 * it: mProgress, the thumb's offset in seconds from mStartDate, and mScale, which sets the visible
 * span to FULL_SPAN / mScale. toX maps any second to a pixel, with the thumb always at the
 * horizontal centre. onDraw paints, from top to bottom, the thumb's date text, the fill band with
 * the clips on it, and the ticks and their labels, then draws the thumb line across them.
 * onTouchEvent turns a one-finger drag into progress changes and a two-finger pinch into scale
 * changes, and reports drag start, moves, pinch end and drag end to OnDateSeekBarChangeListener.
 * setCanTouch(false), or disabling the view, turns touch off.
 */
package com.mm.android.direct.intelbrasPad.widget.timeBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.intelbrasPad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 回放时间条: a time line that counts seconds from a start date. The thumb stays in the middle and
 * the scale moves under it: dragging moves the time, two fingers pinch the scale. Recorded clips
 * are filled in the fill colour. At scale 1 the bar shows 48 hours; scale s shows 48 h / s.
 */
public class DateSeekBar extends View {

    public interface OnDateSeekBarChangeListener {
        /** Pinch ended; curScale is the new scale. */
        void onStopZoom(DateSeekBar bar, float curScale);

        /** Drag ended; time is the thumb's time in seconds since 1970, index the bar's window. */
        void onStopTrackingTouch(DateSeekBar bar, long time, int index);

        /** Drag started at progress seconds, with the scale. */
        void onStartTrackingTouch(DateSeekBar bar, float progress, float scale);

        /** Drag moved to progress seconds, with the scale. */
        void onProgressChanged(DateSeekBar bar, float progress, float scale);
    }

    /** Seconds shown at scale 1 (two days). */
    private static final float FULL_SPAN = 172800f;
    /**
     * The scale never goes below 1, so the span is never longer than 48 hours.
     */
    private static final float MIN_SCALE = 1f;
    /** Largest scale: one minute across the bar. */
    private static final float MAX_SCALE = FULL_SPAN / 60f;
    /**
     * Candidate tick intervals in seconds, from one minute to six hours; onDraw tries them from
     * the smallest, and the last one is the fallback.
     */
    private static final int[] TICK_STEPS = {60, 300, 600, 1800, 3600, 7200, 10800, 21600};

    private OnDateSeekBarChangeListener mListener;
    private Date mStartDate = new Date();
    /**
     * Null means there are no clips; each clip's start and end use the same seconds-from-start
     * units as mProgress.
     */
    private ArrayList<ClipRect> mClips;
    private float mScale = MIN_SCALE;
    /**
     * Has no bounds: a drag can take it below 0 or past the last clip.
     */
    private float mProgress = 0;
    /**
     * Passed back unchanged in onStopTrackingTouch, so a listener shared by several bars can tell
     * which one was moved.
     */
    private int mWinIndex = 0;
    private boolean mCanTouch = true;
    private int mOrientation = 0;

    private int mBackgroundColor;
    private int mFillColor;
    private int mFillBgColor;
    private int mScaleTextColor;
    private int mThumbColor;
    private int mDateTextColor;
    private float mFillHeight;
    private float mScaleTextSize;
    private float mDateTextSize;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both formats use the default time zone, so labels show local time for mStartDate plus the
     * offset.
     */
    private SimpleDateFormat mScaleFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // touch state
    private float mLastX;
    /**
     * The finger spacing and scale taken when the second finger goes down; each pinch move scales
     * from these, not from the previous move.
     */
    private float mStartDistance;
    private float mStartScale;
    /**
     * mZooming marks a pinch in progress; mZoomed marks that this gesture has pinched, so later
     * one-finger moves and the final up do not seek.
     */
    private boolean mZooming;
    private boolean mZoomed;

    public DateSeekBar(Context context) {
        this(context, null);
    }

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // An attribute that is not set falls back to the default given beside it; the default
        // sizes are dp multiplied by density.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeBar);
        mBackgroundColor = a.getColor(R.styleable.TimeBar_background_color, 0x00000000);
        mFillColor = a.getColor(R.styleable.TimeBar_fill_color, 0xff5ec24f);
        mFillBgColor = a.getColor(R.styleable.TimeBar_fill_bg_color, 0xff3a3a3a);
        mScaleTextColor = a.getColor(R.styleable.TimeBar_scale_text_color, 0xffffffff);
        mThumbColor = a.getColor(R.styleable.TimeBar_thumb_color, 0xffffffff);
        mDateTextColor = a.getColor(R.styleable.TimeBar_date_text_color, 0xffffffff);
        mFillHeight = a.getDimension(R.styleable.TimeBar_fill_height, 16 * density);
        mScaleTextSize = a.getDimension(R.styleable.TimeBar_scale_text_size, 10 * density);
        mDateTextSize = a.getDimension(R.styleable.TimeBar_date_text_size, 12 * density);
        a.recycle();
    }

    public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setWinIndex(int index) {
        mWinIndex = index;
    }

    public void setStartDate(Date date) {
        if (date != null) {
            mStartDate = date;
            invalidate();
        }
    }

    /** false: touches are ignored (the window is recording). */
    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    /** 0 portrait: the date over the thumb; 1 landscape: the date at the left. */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public void setFillBgColor(int color) {
        mFillBgColor = color;
        invalidate();
    }

    public void setFillColoe(int color) {
        mFillColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        mThumbColor = color;
        invalidate();
    }

    public void setScaleTextColrt(int color) {
        mScaleTextColor = color;
        invalidate();
    }

    public void setDateTextColor(int color) {
        mDateTextColor = color;
        invalidate();
    }

    /** Drops the clips and puts the thumb and scale back to the start. */
    public void clear() {
        mClips = null;
        mProgress = 0;
        mScale = MIN_SCALE;
        invalidate();
    }

    public void setClipRects(ArrayList<ClipRect> clips) {
        mClips = clips;
        invalidate();
    }

    public void setScale(float scale) {
        // Kept within 1 to 2880; e.g. setScale(5000) gives 2880, which is one minute across the
        // bar.
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        invalidate();
    }

    /** The thumb's time in seconds from the start date. */
    public void setProgress(float seconds) {
        mProgress = seconds;
        invalidate();
    }

    private float getSpan() {
        return FULL_SPAN / mScale;
    }

    /** Seconds per pixel. */
    private float getSecondsPerPixel() {
        // Before layout this returns 0, so a drag does not move the time.
        return getWidth() > 0 ? getSpan() / getWidth() : 0;
    }

    private float toX(float seconds) {
        // e.g. width 960 at scale 1 gives 180 s per pixel, so a time 3600 s after the thumb lands
        // at 480 + 20 = 500.
        return getWidth() / 2f + (seconds - mProgress) / getSecondsPerPixel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the date line at 1.6 times its text size, the fill band, and 2.2 times the
        // scale text size for ticks and labels, plus padding; resolveSize lets the parent's spec
        // limit or replace it.
        int h = (int) (mDateTextSize * 1.6f + mFillHeight + mScaleTextSize * 2.2f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        canvas.drawColor(mBackgroundColor);
        // The date's baseline is at 1.3 times its text size, and the fill band starts just below
        // it, at 1.6 times.
        float dateBottom = getPaddingTop() + mDateTextSize * 1.3f;
        float fillTop = getPaddingTop() + mDateTextSize * 1.6f;
        float fillBottom = fillTop + mFillHeight;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFillBgColor);
        canvas.drawRect(0, fillTop, w, fillBottom, mPaint);

        // recorded clips
        mPaint.setColor(mFillColor);
        if (mClips != null) {
            for (ClipRect clip : mClips) {
                // Clips are cut to the visible width, and one that is fully off-screen gives right
                // <= left and is skipped.
                float left = Math.max(0, toX(clip.getStart()));
                float right = Math.min(w, toX(clip.getEnd()));
                if (right > left) {
                    canvas.drawRect(left, fillTop, right, fillBottom, mPaint);
                }
            }
        }

        // scale: ticks under the bar with their times
        float span = getSpan();
        // Picks the first step whose ticks are at least five scale-text heights apart; e.g. 180 s
        // per pixel and 10 px text need 50 px, 7200 s gives only 40 px, so 10800 s at 60 px is
        // chosen.
        int step = TICK_STEPS[TICK_STEPS.length - 1];
        float minGap = mScaleTextSize * 5;
        for (int s : TICK_STEPS) {
            if (s / getSecondsPerPixel() >= minGap) {
                step = s;
                break;
            }
        }
        float first = mProgress - span / 2;
        // Starts at the tick at or before the left edge, so ticks fall on multiples of the step
        // counted from the start date rather than from the screen edge.
        long tick = (long) Math.floor(first / step) * step;
        mPaint.setColor(mScaleTextColor);
        mPaint.setTextSize(mScaleTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Runs one step past the right edge so that a label crossing the edge is still drawn.
        for (; tick <= mProgress + span / 2 + step; tick += step) {
            float x = toX(tick);
            canvas.drawLine(x, fillBottom, x, fillBottom + mScaleTextSize * 0.6f, mPaint);
            String label = mScaleFormat.format(new Date(mStartDate.getTime() + tick * 1000L));
            canvas.drawText(label, x, fillBottom + mScaleTextSize * 1.8f, mPaint);
        }

        // thumb in the middle
        mPaint.setColor(mThumbColor);
        // At least 2 px wide; the width is set back to 0 (a hairline) afterwards so the next
        // frame's tick lines stay thin.
        mPaint.setStrokeWidth(Math.max(2, mFillHeight / 8));
        canvas.drawLine(w / 2f, fillTop - mDateTextSize * 0.2f, w / 2f, fillBottom + mScaleTextSize * 0.6f, mPaint);
        mPaint.setStrokeWidth(0);

        // date and time of the thumb
        mPaint.setColor(mDateTextColor);
        mPaint.setTextSize(mDateTextSize);
        mPaint.setTextAlign(mOrientation == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
        String date = mDateFormat.format(new Date(mStartDate.getTime() + (long) mProgress * 1000L));
        canvas.drawText(date, mOrientation == 0 ? w / 2f : getPaddingLeft(), dateBottom, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event sends the rest of the gesture elsewhere.
        if (!mCanTouch || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mZooming = false;
            mZoomed = false;
            setPressed(true);
            if (getParent() != null) {
                // Stops a scrolling parent from taking over horizontal drags.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mListener != null) {
                mListener.onStartTrackingTouch(this, mProgress, mScale);
            }
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() == 2) {
                mStartDistance = distance(event);
                mStartScale = mScale;
                // A spacing of zero would divide by zero in ACTION_MOVE, so a pinch only starts
                // when the two fingers are apart.
                mZooming = mStartDistance > 0;
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mZooming && event.getPointerCount() >= 2) {
                // e.g. fingers that start 100 px apart at scale 2 and spread to 150 px give scale
                // 3, a span of 16 hours.
                setScale(mStartScale * distance(event) / mStartDistance);
                mZoomed = true;
            } else if (!mZooming && !mZoomed) {
                // Only the first pointer's x counts, and once this gesture has pinched, one-finger
                // moves are ignored until the next down; dragging right lowers the time because
                // the scale slides under the fixed thumb, e.g. 10 px at 180 s per pixel subtracts
                // 1800 s.
                float dx = event.getX() - mLastX;
                mLastX = event.getX();
                mProgress -= dx * getSecondsPerPixel();
                invalidate();
                if (mListener != null) {
                    mListener.onProgressChanged(this, mProgress, mScale);
                }
            }
            return true;
        case MotionEvent.ACTION_POINTER_UP:
            // The count still includes the finger being lifted, so 2 means the pinch is dropping
            // to one finger.
            if (mZooming && event.getPointerCount() == 2) {
                mZooming = false;
                if (mListener != null) {
                    mListener.onStopZoom(this, mScale);
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            // a pinch does not move the time; a drag seeks to where the thumb stands
            if (event.getActionMasked() == MotionEvent.ACTION_UP && !mZoomed && mListener != null) {
                // The absolute time is the start date in whole seconds since 1970 plus the
                // truncated progress; e.g. a progress of 3661.7 adds 3661 s.
                mListener.onStopTrackingTouch(this, mStartDate.getTime() / 1000 + (long) mProgress, mWinIndex);
            }
            mZooming = false;
            mZoomed = false;
            return true;
        default:
            return true;
        }
    }

    private static float distance(MotionEvent event) {
        // Only the first two pointers are used, even if more fingers are down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
