package com.mm.uc;

/**
 * Stand-in for the window grid library's display policy.
 */
public interface WindowPolicy {
    /** true: the cell under a dragged window is tinted while moving. */
    boolean isShowSwapWindowColor();
}
