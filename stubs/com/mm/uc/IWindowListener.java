/*
 * Callbacks that PlayWindow makes from touches, layout and its own calls. Several boolean returns
 * let the listener consume an action and skip PlayWindow's default: swapping, paging, maximise or
 * restore, and starting a drag.
 */
package com.mm.uc;

/**
 * Stand-in for the window grid library's listener: what PlayWindow reports from touches and
 * layout, always on the main thread.
 */
public interface IWindowListener {
    enum ControlType { Control_Open, Control_Reflash, Control_Replay }

    enum Direction { Unkown_Value, Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down }

    enum EventType { Event_Remove_All_Camera }

    enum ZoomType { ZoomIn, ZoomOut }

    void onSurfaceCreated(CellWindow win, int index);

    void onSurfaceChanged(CellWindow win, int index, int width, int height);

    void onControlClick(int index, ControlType type);

    void onSlippingBegin(Direction direction);

    void onSlippingEnd(Direction direction);

    boolean onDirectionEvent(Direction direction);

    void onWindowSelected(int index);

    void onWindowUnSelected(int index);

    void onSelectWinIndexChange(int newIndex, int oldIndex);

    boolean onWindowDBClick(int index, int state);

    boolean onWindowLongPressed(int index);

    void onPageChange(int newPage, int prePage);

    void onNoMorePage(boolean isHead);

    void onMaximineWindowSize(int index, int prePage, int prePageCellNumber);

    void onResumeWindowSize(int index, int curPage, int curPageCellNumber);

    void onSplitNumber(int curCellNumber, int curPage, int preCellNumber, int prePage);

    void onMoveWindowBegin(int index);

    void onMovingWindow(int index, float x, float y);

    boolean onMoveWindowEnd(int index, float x, float y);

    void onSwapCell(int fromIndex, int toIndex);

    void onTranslate(int index, float dx, float dy);

    boolean onTranslateBegin(int index);

    boolean onTranslateEnd(int index);

    void onEZoomBegin(int index);

    void onEZooming(int index, float scale);

    void onEZoomEnd(int index);

    void onPTZZoomBegin(int index);

    void onPTZZooming(int index, float scale);

    void onPTZZoomEnd(int index, ZoomType type);

    boolean onEvent(EventType type, String key, String value);
}
