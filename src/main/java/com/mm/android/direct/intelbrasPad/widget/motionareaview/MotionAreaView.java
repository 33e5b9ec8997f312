/*
 * A touch editor for a SIZE by SIZE motion-detection mask, passed to and from callers as byte[][]
 * through setRegion and getRegion. Each Cell holds its on-screen rectangle and its selected flag.
 * onSizeChanged lays out the rectangles, onDraw paints them, and onTouchEvent finds a cell by the
 * touch's share of the width and height. The state chosen at ACTION_DOWN and kept in mDragState is
 * applied to every cell the finger crosses until the next down.
 */
package com.mm.android.direct.intelbrasPad.widget.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The motion detection region: a 32x32 grid of cells, drawn filled when selected. A touch on a
 * cell flips it, and dragging on from there gives every cell passed the same state.
 */
public class MotionAreaView extends View {

    public static final int SIZE = 32;

    private Cell[][] mCells = new Cell[SIZE][SIZE];
    private boolean mDragState;
    private Paint mFillPaint = new Paint();
    private Paint mLinePaint = new Paint();

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                mCells[row][col] = new Cell(new RectF(), false);
            }
        }
        mFillPaint.setColor(0x80ff4040);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStyle(Paint.Style.STROKE);
        setBackgroundColor(Color.DKGRAY);
    }

    /** Selects the cells whose byte is not 0. */
    public void setRegion(byte[][] region) {
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                // A short or ragged array leaves the missing cells unselected instead of failing;
                // clear relies on this by passing an empty array.
                mCells[row][col].choose = row < region.length && col < region[row].length && region[row][col] != 0;
            }
        }
        invalidate();
    }

    /** The grid as bytes, 1 for a selected cell. */
    public byte[][] getRegion() {
        // A new array on every call, so callers may change it without affecting the view.
        byte[][] region = new byte[SIZE][SIZE];
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                region[row][col] = (byte) (mCells[row][col].choose ? 1 : 0);
            }
        }
        return region;
    }

    public void clear() {
        setRegion(new byte[0][0]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Float sizes let the grid fill the view even when w is not a multiple of 32; e.g. w = 500
        // gives 15.625 px per cell.
        float cellWidth = w / (float) SIZE;
        float cellHeight = h / (float) SIZE;
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                mCells[row][col].rectF.set(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Cell[] cells : mCells) {
            for (Cell cell : cells) {
                if (cell.choose) {
                    canvas.drawRect(cell.rectF, mFillPaint);
                }
                canvas.drawRect(cell.rectF, mLinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout there is no size to divide by, so touches are refused.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // e.g. x = 250 on a 500 px wide view gives col 16; a finger dragged outside the view gives
        // an index out of range, which is consumed but changes nothing.
        int col = (int) (event.getX() * SIZE / getWidth());
        int row = (int) (event.getY() * SIZE / getHeight());
        if (row < 0 || row >= SIZE || col < 0 || col >= SIZE) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The touched cell flips, and the rest of the drag paints that same state instead of
            // toggling each cell it passes.
            mDragState = !mCells[row][col].choose;
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the drag as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            mCells[row][col].choose = mDragState;
            invalidate();
        }
        return true;
    }
}
