package com.mm.uc;

/**
 * Stand-in for the window grid library's component interface (implemented by PlayWindow).
 * Window indexes are absolute (0..max-1); positions are places in the grid, pages of
 * getPageCellNumber() positions each.
 */
public interface IWindowComponent {
    enum FlashMode { Normal }

    int getSelectedWindowIndex();

    int getCurrentPage();

    int getPageCellNumber();

    int getWinIndex(int position);

    void setToolbarText(int winIndex, String text);

    void cleanToolbarText(int winIndex);

    void notifyPlayVideo(int winIndex);

    void notifyStopVideo(int winIndex);

    void clearCellWindow();

    void startToolbarBtnFlash(int winIndex, int slot, FlashMode mode);

    void stopToolbarBtnFlash(int winIndex, int slot, FlashMode mode);
}
