/*
 * mCells is indexed by window number, and mPosToWin maps each grid position to a window. Page p
 * holds positions p*n up to p*n+n-1, where n is getPageCellNumber(); n is 1 while maximised, so
 * the page number is then the window's position. onMeasure and onLayout place every cell with
 * cellRect, which gives positions off the current page an empty rect, and onLayout posts
 * onSurfaceChanged whenever a cell's nonzero size differs from the size stored in it, with
 * onSurfaceCreated before it the first time. No cells exist until init; init and setSplit both
 * round the window count up to whole pages, adding or dropping windows. Touches go to the scale
 * detector, then the gesture detector, whose handlers set mMovingWin, mTranslateWin and mZoomWin.
 * After that, onTouchEvent ends a drag, swapping two positions unless the listener handles it, and
 * ends a translate on finger up or cancel.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the window grid library's play window: a ViewGroup of CellWindows laid out for
 * the split (1, 4, 6, 9, 16 cells a page, pages beyond), with selection, maximise/restore,
 * cell swapping, paging and zoom driven by touches. Every IWindowListener callback is made on
 * the main thread from the touch or call that causes it.
 */
public class PlayWindow extends ViewGroup implements IWindowComponent {
    private final ArrayList<CellWindow> mCells = new ArrayList<CellWindow>();
    private int[] mPosToWin = new int[0];
    private int mMaxWindows;
    private int mSplit = 1;
    private int mPage;
    private boolean mMaximized;
    private int mSelected;
    private int mToolbarHeight;
    private boolean mFreeze;
    private int mForcedW = -1;
    private int mForcedH = -1;
    private WindowPolicy mPolicy;
    private IWindowListener mListener;
    private Runnable mOnPageShown;

    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScales;
    private int mMovingWin = -1;
    private int mTintedWin = -1;
    private int mTranslateWin = -1;
    private int mZoomWin = -1;
    private float mPtzScale;

    public PlayWindow(Context context) {
        this(context, null);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
        // the cells' toolbar: 28dp unless the app sets another height
        mToolbarHeight = (int) (28 * context.getResources().getDisplayMetrics().density);
        mGestures = new GestureDetector(context, new Gestures());
        mScales = new ScaleGestureDetector(context, new Scales());
    }

    public void setWindowPolicy(WindowPolicy policy) {
        mPolicy = policy;
    }

    public void setToolbarHeight(int px) {
        mToolbarHeight = px;
        for (CellWindow cell : mCells) {
            cell.setToolbarHeight(px);
        }
    }

    /** Frozen: no dragging of cells and no paging by swipes. */
    public void setFreezeMode(boolean freeze) {
        mFreeze = freeze;
    }

    /** Lays the grid out at width x height pixels from now on. */
    public void forceLayout(int width, int height) {
        mForcedW = width;
        mForcedH = height;
        requestLayout();
    }

    // ---- used by PlayerComponent ----

    public void setWindowListener(IWindowListener listener) {
        mListener = listener;
    }

    /** Run after a page, split or restore brings other windows into view. */
    public void setOnPageShown(Runnable onPageShown) {
        mOnPageShown = onPageShown;
    }

    private void pageShown() {
        if (mOnPageShown != null) {
            mOnPageShown.run();
        }
    }

    /** maxWindows cells (more to fill the last page), cellsPerPage a page, window i at position i, window 0 selected. */
    public void init(int maxWindows, int cellsPerPage) {
        removeAllViews();
        mCells.clear();
        mPosToWin = new int[0];
        mMaxWindows = maxWindows;
        mSplit = Math.max(1, cellsPerPage);
        setWindowCount(getWindowCount(mSplit));
        mPage = 0;
        mMaximized = false;
        mSelected = 0;
        updateSelection();
        requestLayout();
    }

    /** The app's window count rounded up to whole pages of the split, so every place of a page has a window. */
    public int getWindowCount(int split) {
        return (mMaxWindows + split - 1) / split * split;
    }

    /**
     * Adds empty windows up to total, or gives back the windows from total on. A place kept whose
     * window is given back takes a kept window from a place given back; other windows keep their places.
     */
    private void setWindowCount(int total) {
        int[] posToWin = new int[total];
        int back = total;
        for (int pos = 0; pos < total; pos++) {
            int win = pos < mPosToWin.length ? mPosToWin[pos] : pos;
            while (win >= total) {
                win = mPosToWin[back++];
            }
            posToWin[pos] = win;
        }
        for (int i = mCells.size() - 1; i >= total; i--) {
            removeView(mCells.remove(i));
        }
        for (int i = mCells.size(); i < total; i++) {
            CellWindow cell = new CellWindow(getContext(), i);
            cell.setToolbarHeight(mToolbarHeight);
            mCells.add(cell);
            addView(cell);
        }
        mPosToWin = posToWin;
    }

    public CellWindow getCell(int winIndex) {
        return winIndex >= 0 && winIndex < mCells.size() ? mCells.get(winIndex) : null;
    }

    public int getWinPosition(int winIndex) {
        for (int pos = 0; pos < mPosToWin.length; pos++) {
            if (mPosToWin[pos] == winIndex) {
                return pos;
            }
        }
        return -1;
    }

    public int getSplitNumber() {
        return mSplit;
    }

    public int getPageCount() {
        int n = getPageCellNumber();
        return Math.max(1, (mCells.size() + n - 1) / n);
    }

    public boolean isWindowMaximized() {
        return mMaximized;
    }

    public void selectWindow(int winIndex, boolean notify) {
        if (winIndex < 0 || winIndex >= mCells.size()) {
            return;
        }
        int old = mSelected;
        mSelected = winIndex;
        updateSelection();
        if (notify && mListener != null) {
            if (old != winIndex) {
                mListener.onWindowUnSelected(old);
                mListener.onWindowSelected(winIndex);
            }
            mListener.onSelectWinIndexChange(winIndex, old);
        }
    }

    public void setSplit(int split) {
        if (split <= 0) {
            return;
        }
        int preCells = getPageCellNumber();
        int prePage = mPage;
        mMaximized = false;
        mSplit = split;
        setWindowCount(getWindowCount(split));
        if (mSelected >= mCells.size()) {
            selectWindow(mPosToWin[0], true);
        }
        mPage = Math.max(0, getWinPosition(mSelected)) / split;
        requestLayout();
        pageShown();
        if (mListener != null) {
            mListener.onSplitNumber(split, mPage, preCells, prePage);
        }
    }

    public void maximize(int winIndex) {
        if (winIndex < 0 || winIndex >= mCells.size()) {
            return;
        }
        int prePage = mPage;
        int preCells = getPageCellNumber();
        mMaximized = true;
        mSelected = winIndex;
        updateSelection();
        mPage = getWinPosition(winIndex);
        requestLayout();
        if (mListener != null) {
            mListener.onMaximineWindowSize(winIndex, prePage, preCells);
        }
    }

    public void restore() {
        mMaximized = false;
        mPage = Math.max(0, getWinPosition(mSelected)) / mSplit;
        requestLayout();
        pageShown();
        if (mListener != null) {
            mListener.onResumeWindowSize(mSelected, mPage, mSplit);
        }
    }

    // ---- IWindowComponent ----

    public int getSelectedWindowIndex() {
        return mSelected;
    }

    public int getCurrentPage() {
        return mPage;
    }

    public int getPageCellNumber() {
        return mMaximized ? 1 : mSplit;
    }

    public int getWinIndex(int position) {
        return position >= 0 && position < mPosToWin.length ? mPosToWin[position] : -1;
    }

    public void setToolbarText(int winIndex, String text) {
        CellWindow cell = getCell(winIndex);
        if (cell != null) {
            cell.setToolbarText(text);
        }
    }

    public void cleanToolbarText(int winIndex) {
        setToolbarText(winIndex, null);
    }

    public void notifyPlayVideo(int winIndex) {
        CellWindow cell = getCell(winIndex);
        if (cell != null) {
            cell.setPlaying(true);
        }
    }

    public void notifyStopVideo(int winIndex) {
        CellWindow cell = getCell(winIndex);
        if (cell != null) {
            cell.setPlaying(false);
        }
    }

    public void clearCellWindow() {
        for (CellWindow cell : mCells) {
            cell.reset();
        }
    }

    public void startToolbarBtnFlash(int winIndex, int slot, FlashMode mode) {
        CellWindow cell = getCell(winIndex);
        if (cell != null) {
            cell.setSlotFlash(slot, true);
        }
    }

    public void stopToolbarBtnFlash(int winIndex, int slot, FlashMode mode) {
        CellWindow cell = getCell(winIndex);
        if (cell != null) {
            cell.setSlotFlash(slot, false);
        }
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = mForcedW > 0 ? mForcedW : getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int h = mForcedH > 0 ? mForcedH : getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(w, h);
        for (int pos = 0; pos < mPosToWin.length; pos++) {
            Rect r = cellRect(pos, w, h);
            mCells.get(mPosToWin[pos]).measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        for (int pos = 0; pos < mPosToWin.length; pos++) {
            final CellWindow cell = mCells.get(mPosToWin[pos]);
            Rect rect = cellRect(pos, w, h);
            cell.layout(rect.left, rect.top, rect.right, rect.bottom);
            final int cw = rect.width();
            final int ch = rect.height();
            if (cw > 0 && ch > 0 && (cw != cell.mSurfaceW || ch != cell.mSurfaceH)) {
                final boolean created = cell.mSurfaceW < 0;
                cell.mSurfaceW = cw;
                cell.mSurfaceH = ch;
                post(new Runnable() {
                    public void run() {
                        if (mListener == null) {
                            return;
                        }
                        if (created) {
                            mListener.onSurfaceCreated(cell, cell.getIndex());
                        }
                        mListener.onSurfaceChanged(cell, cell.getIndex(), cw, ch);
                    }
                });
            }
        }
    }

    /** Where position pos goes in a w x h window: an empty rect when it is not on the current page. */
    private Rect cellRect(int pos, int w, int h) {
        int n = getPageCellNumber();
        int i = pos - mPage * n;
        if (i < 0 || i >= n) {
            return new Rect();
        }
        int cols;
        int rows;
        int col;
        int row;
        int span = 1;
        if (n == 6) {
            // one big cell (2x2) top left, five small ones around it in a 3x3 grid
            cols = 3;
            rows = 3;
            int[][] at = {{0, 0}, {2, 0}, {2, 1}, {0, 2}, {1, 2}, {2, 2}};
            col = at[i][0];
            row = at[i][1];
            span = i == 0 ? 2 : 1;
        } else {
            cols = (int) Math.ceil(Math.sqrt(n));
            rows = (n + cols - 1) / cols;
            col = i % cols;
            row = i / cols;
        }
        return new Rect(col * w / cols, row * h / rows, (col + span) * w / cols, (row + span) * h / rows);
    }

    private void updateSelection() {
        for (CellWindow cell : mCells) {
            cell.setSelectedCell(cell.getIndex() == mSelected);
        }
    }

    // ---- touches ----

    private int winAt(float x, float y) {
        int n = getPageCellNumber();
        for (int pos = mPage * n; pos < (mPage + 1) * n && pos < mPosToWin.length; pos++) {
            if (cellRect(pos, getWidth(), getHeight()).contains((int) x, (int) y)) {
                return mPosToWin[pos];
            }
        }
        return -1;
    }

    private void setPage(int page) {
        int pre = mPage;
        mPage = page;
        requestLayout();
        pageShown();
        int first = getWinIndex(page * getPageCellNumber());
        if (first >= 0) {
            selectWindow(first, true);
        }
        if (mListener != null) {
            mListener.onPageChange(page, pre);
        }
    }

    private void tint(int winIndex) {
        if (mTintedWin == winIndex) {
            return;
        }
        CellWindow old = getCell(mTintedWin);
        if (old != null) {
            old.setTinted(false);
        }
        mTintedWin = winIndex;
        CellWindow cell = getCell(winIndex);
        if (cell != null) {
            cell.setTinted(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScales.onTouchEvent(event);
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (mMovingWin >= 0 && mListener != null) {
            int win = mMovingWin;
            if (action == MotionEvent.ACTION_MOVE) {
                mListener.onMovingWindow(win, event.getRawX(), event.getRawY());
                int over = winAt(event.getX(), event.getY());
                tint(mPolicy != null && mPolicy.isShowSwapWindowColor() && over != win ? over : -1);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mMovingWin = -1;
                tint(-1);
                boolean handled = mListener.onMoveWindowEnd(win, event.getRawX(), event.getRawY());
                int target = winAt(event.getX(), event.getY());
                if (!handled && action == MotionEvent.ACTION_UP && target >= 0 && target != win) {
                    int from = getWinPosition(win);
                    int to = getWinPosition(target);
                    mPosToWin[from] = target;
                    mPosToWin[to] = win;
                    requestLayout();
                    mListener.onSwapCell(win, target);
                }
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mTranslateWin >= 0) {
            int win = mTranslateWin;
            mTranslateWin = -1;
            if (mListener != null) {
                mListener.onTranslateEnd(win);
            }
        }
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int win = winAt(e.getX(), e.getY());
            if (win < 0) {
                return false;
            }
            selectWindow(win, true);
            CellWindow cell = getCell(win);
            IWindowListener.ControlType control = cell.getControl();
            float dx = Math.abs(e.getX() - (cell.getLeft() + cell.getRight()) / 2f);
            float dy = Math.abs(e.getY() - (cell.getTop() + cell.getBottom()) / 2f);
            if (control != null && mListener != null && dx < cell.getWidth() / 4f && dy < cell.getHeight() / 4f) {
                mListener.onControlClick(win, control);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int win = winAt(e.getX(), e.getY());
            if (win < 0 || mListener == null) {
                return false;
            }
            if (!mListener.onWindowDBClick(win, mMaximized ? 1 : 0)) {
                if (mMaximized) {
                    restore();
                } else if (mSplit > 1) {
                    maximize(win);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int win = winAt(e.getX(), e.getY());
            if (win < 0 || mListener == null || mScales.isInProgress()) {
                return;
            }
            if (!mListener.onWindowLongPressed(win) && !mFreeze) {
                mMovingWin = win;
                mListener.onMoveWindowBegin(win);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mMovingWin >= 0 || mScales.isInProgress() || mListener == null || e1 == null) {
                return false;
            }
            int win = winAt(e1.getX(), e1.getY());
            CellWindow cell = getCell(win);
            if (cell == null || cell.getScale() <= 1.0f) {
                return false;
            }
            if (mTranslateWin != win) {
                mTranslateWin = win;
                mListener.onTranslateBegin(win);
            }
            mListener.onTranslate(win, -distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (mMovingWin >= 0 || mTranslateWin >= 0 || mScales.isInProgress() || mListener == null) {
                return false;
            }
            IWindowListener.Direction dir = direction(vx, vy);
            mListener.onSlippingBegin(dir);
            boolean consumed = mListener.onDirectionEvent(dir);
            boolean horizontal = dir == IWindowListener.Direction.Left || dir == IWindowListener.Direction.Right;
            if (!consumed && horizontal && !mFreeze) {
                int page = mPage + (dir == IWindowListener.Direction.Left ? 1 : -1);
                if (page < 0 || page >= getPageCount()) {
                    mListener.onNoMorePage(page < 0);
                } else {
                    setPage(page);
                }
            }
            mListener.onSlippingEnd(dir);
            return true;
        }

        /** Finger movement direction; diagonal when neither axis is twice the other. */
        private IWindowListener.Direction direction(float vx, float vy) {
            float ax = Math.abs(vx);
            float ay = Math.abs(vy);
            if (ax > 2 * ay) {
                return vx < 0 ? IWindowListener.Direction.Left : IWindowListener.Direction.Right;
            }
            if (ay > 2 * ax) {
                return vy < 0 ? IWindowListener.Direction.Up : IWindowListener.Direction.Down;
            }
            if (vx < 0) {
                return vy < 0 ? IWindowListener.Direction.Left_up : IWindowListener.Direction.Left_down;
            }
            return vy < 0 ? IWindowListener.Direction.Right_up : IWindowListener.Direction.Right_down;
        }
    }

    private class Scales extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mZoomWin = winAt(detector.getFocusX(), detector.getFocusY());
            if (mZoomWin < 0 || mListener == null || mMovingWin >= 0) {
                mZoomWin = -1;
                return false;
            }
            mPtzScale = 1.0f;
            if (getCell(mZoomWin).isEZoomEnabled()) {
                mListener.onEZoomBegin(mZoomWin);
            } else {
                mListener.onPTZZoomBegin(mZoomWin);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            CellWindow cell = getCell(mZoomWin);
            if (cell == null) {
                return false;
            }
            if (cell.isEZoomEnabled()) {
                float scale = Math.max(1.0f, Math.min(8.0f, cell.getScale() * detector.getScaleFactor()));
                cell.setScale(scale);
                mListener.onEZooming(mZoomWin, scale);
            } else {
                mPtzScale *= detector.getScaleFactor();
                mListener.onPTZZooming(mZoomWin, mPtzScale);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            CellWindow cell = getCell(mZoomWin);
            if (cell == null) {
                return;
            }
            if (cell.isEZoomEnabled()) {
                mListener.onEZoomEnd(mZoomWin);
            } else {
                mListener.onPTZZoomEnd(mZoomWin, mPtzScale >= 1.0f ? IWindowListener.ZoomType.ZoomIn
                        : IWindowListener.ZoomType.ZoomOut);
            }
            mZoomWin = -1;
        }
    }
}
