package com.mm.uc;

/**
 * Stand-in for the window grid library's per-cell overlay: the centre open/refresh/replay
 * buttons and the wait spinner.
 */
public interface IWindow {
    void showOpenBtn();

    void hideOpenBtn();

    void showRefreshBtn();

    void hideRefreshBtn();

    void showReplayBtn();

    void hideReplayBtn();

    void showWaitProgress();

    void hideWaitProgress();
}
