/*
 * Draws a week grid of record spans: day labels down the left, an hour scale from 0 to 24 along
 * the top, and in each row three stacked bands for the alarm, motion and temp spans of each
 * RecordTime. setTimes swaps in the data and asks for both a new measure and a redraw. onMeasure
 * sizes the height from the row count and the text size, while onDraw splits whatever height it
 * gets evenly among the rows. Times become fractional hours through toHours, clamped to the day.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.recordplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.intelbrasPad.remoteconfig.common.SetTime;
import com.mm.android.direct.intelbrasPad.remoteconfig.common.Time;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 录像计划周视图: one row per day (the map's keys, in order, at the left), 24 hours across. Each
 * row holds three thin bands, one per record kind of RecordTime (alarm, motion, temp), filled over
 * the spans that record.
 */
public class RecordScheduleView extends View {

    /**
     * Indexed by band: first for alarm, second for motion, third for temp, matching the kinds
     * array in onDraw.
     */
    private static final int[] KIND_COLORS = {0xffe84c3d, 0xfff5a623, 0xff5ec24f};

    /**
     * A LinkedHashMap by default so rows draw in key insertion order.
     */
    private Map<String, List<RecordTime>> mTimes = new LinkedHashMap<String, List<RecordTime>>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTextSize;

    public RecordScheduleView(Context context) {
        this(context, null);
    }

    public RecordScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels; every margin and row size below is a multiple of it.
        mTextSize = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setTimes(Map<String, List<RecordTime>> times) {
        // Keeps the caller's map itself, so later changes to it show on the next draw; null
        // becomes an empty map.
        mTimes = times == null ? new LinkedHashMap<String, List<RecordTime>>() : times;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for at least seven rows even with fewer days. With a text size of 24 px that is 24
        // * 2 + 7 * 24 * 2.5 = 468 px plus padding.
        int rows = Math.max(7, mTimes.size());
        int h = (int) (mTextSize * 2 + rows * mTextSize * 2.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At least 1 so rowHeight never divides by zero when the map is empty.
        int rows = Math.max(1, mTimes.size());
        mPaint.setTextSize(mTextSize);
        // Four text sizes at the left hold the day labels, and two at the top hold the hour
        // numbers.
        float left = getPaddingLeft() + mTextSize * 4;
        float right = getWidth() - getPaddingRight() - mTextSize;
        float top = getPaddingTop() + mTextSize * 2;
        float bottom = getHeight() - getPaddingBottom();
        // Stops when there is no room to draw, for example with a zero size or with padding larger
        // than the view.
        if (right <= left || bottom <= top) {
            return;
        }
        float hourWidth = (right - left) / 24f;
        float rowHeight = (bottom - top) / rows;

        // hour scale and grid
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Draws 25 lines marking hours 0 to 24, numbered every second hour.
        for (int hour = 0; hour <= 24; hour++) {
            float x = left + hour * hourWidth;
            canvas.drawLine(x, top, x, bottom, mPaint);
            if (hour % 2 == 0) {
                canvas.drawText(String.valueOf(hour), x, top - mTextSize * 0.5f, mPaint);
            }
        }

        int row = 0;
        for (Map.Entry<String, List<RecordTime>> day : mTimes.entrySet()) {
            float rowTop = top + row * rowHeight;
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(left, rowTop, right, rowTop, mPaint);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(day.getKey() == null ? "" : day.getKey(), getPaddingLeft(),
                    rowTop + rowHeight / 2 + mTextSize / 3, mPaint);
            // Leaves 2 px above and below the three bands.
            float band = (rowHeight - 4) / 3f;
            List<RecordTime> times = day.getValue() == null ? new ArrayList<RecordTime>() : day.getValue();
            for (RecordTime t : times) {
                if (t == null) {
                    continue;
                }
                SetTime[] kinds = {t.alarm, t.motion, t.temp};
                for (int k = 0; k < kinds.length; k++) {
                    if (kinds[k] == null) {
                        continue;
                    }
                    float start = toHours(kinds[k].startTime);
                    float end = toHours(kinds[k].endTime);
                    // Spans whose end is not after their start, such as empty ones or ones
                    // crossing midnight, are skipped.
                    if (end <= start) {
                        continue;
                    }
                    mPaint.setColor(KIND_COLORS[k]);
                    float bandTop = rowTop + 2 + k * band;
                    canvas.drawRect(left + start * hourWidth, bandTop, left + end * hourWidth, bandTop + band, mPaint);
                }
            }
            row++;
        }
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
    }

    private static float toHours(Time time) {
        if (time == null) {
            return 0;
        }
        // For example 13:30:00 gives 13.5. Values outside the day are clamped to 0 or 24, and null
        // counts as midnight.
        float hours = time.hour + time.minute / 60f + time.second / 3600f;
        return Math.max(0, Math.min(24, hours));
    }
}
