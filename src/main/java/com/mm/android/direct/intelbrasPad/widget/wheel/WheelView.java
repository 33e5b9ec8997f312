/*
 * Draws a vertical picker over a WheelAdapter and turns it by touch. A drag adds up in
 * mScrollOffset, which onDraw adds to every row's y so the items follow the finger. turn() changes
 * mCurrentItem by one for each half item of offset and takes that item height back out of the
 * offset. On release the leftover offset is dropped, so the wheel settles on the current item. A
 * cyclic wheel wraps indexes modulo the item count when drawing and turning; a non-cyclic one
 * leaves rows past the ends blank and stops the drag there.
 */
package com.mm.android.direct.intelbrasPad.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮控件: shows the adapter's items in a column, the current one in the middle band. Dragging
 * up or down turns the wheel one item per item height; a cyclic wheel runs on past either end.
 */
public class WheelView extends View {

    /** Items shown above and below the current one. */
    private static final int SIDE_ITEMS = 1;
    private static final int DEFAULT_TEXT_SIZE = 24;

    private WheelAdapter mAdapter;
    private boolean mIsCyclic = false;
    private int mCurrentItem = 0;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private float mScrollOffset = 0;
    private float mLastY;

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBandPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBandPaint.setColor(0x3300a0e9);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A new adapter can have fewer items, so the selection and any drag in progress restart at
        // the first item.
        mCurrentItem = 0;
        mScrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    /** Text size in pixels; a size of 0 or less keeps the default. */
    public void setTextSize(int size) {
        mTextSize = size > 0 ? size : DEFAULT_TEXT_SIZE;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int getItemHeight() {
        // Each row is twice the text size tall, so 24 px text gives 48 px rows; the centre band,
        // the measured height and the turning threshold all derive from this.
        return mTextSize * 2;
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width allows one text size per character of the longest label plus one spare, at least
        // one character: 2 characters at 24 px give 2 * 24 + 24 = 72 px plus padding.
        int chars = mAdapter == null ? 1 : Math.max(1, mAdapter.getMaximumLength());
        int w = chars * mTextSize + mTextSize + getPaddingLeft() + getPaddingRight();
        // Height fits the current row and SIDE_ITEMS rows on each side: at the default size, 3
        // rows of 48 px give 144 px plus padding.
        int h = getItemHeight() * (SIDE_ITEMS * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The band is drawn before the empty check, so a wheel with no items still shows its
        // selection band.
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mBandPaint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        mTextPaint.setTextSize(mTextSize);
        // Draws enough rows on each side to fill half the height, plus one, so rows that slide in
        // from the edges during a drag are already drawn; 144 px with 48 px rows gives 2.
        int rows = getHeight() / itemHeight / 2 + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = mCurrentItem + i;
            if (mIsCyclic) {
                // The double modulo keeps negative indexes in range: with 60 items, index -1
                // becomes 59.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            mTextPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The offset moves every row with the finger; adding a third of the text size lowers
            // the baseline so the text sits within the band rather than above its centre line.
            float y = centerY + i * itemHeight + mScrollOffset + mTextSize / 3f;
            canvas.drawText(text, centerX, y, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel leaves the touch to other views; turn()
        // also needs a nonzero count for its modulo.
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            if (getParent() != null) {
                // This stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            mScrollOffset += event.getY() - mLastY;
            mLastY = event.getY();
            turn();
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The last movement is turned into whole items first; only the leftover, at most half
            // an item, is dropped, so the selected row snaps to the centre.
            turn();
            mScrollOffset = 0;
            invalidate();
            return true;
        default:
            return true;
        }
    }

    // Turns by whole items once the drag passes half an item; dragging down shows earlier items.
    private void turn() {
        int itemHeight = getItemHeight();
        int count = getCount();
        // With 48 px rows, an offset of +60 passes 24, so the wheel steps back one item and the
        // offset becomes 60 - 48 = 12, which stops the loop.
        while (Math.abs(mScrollOffset) > itemHeight / 2f) {
            int step = mScrollOffset > 0 ? -1 : 1;
            int next = mCurrentItem + step;
            if (mIsCyclic) {
                next = ((next % count) + count) % count;
            } else if (next < 0 || next >= count) {
                // At a non-cyclic end the offset is cleared, so the rows cannot be dragged past
                // the first or last item.
                mScrollOffset = 0;
                return;
            }
            mCurrentItem = next;
            mScrollOffset += step * itemHeight;
        }
    }
}
