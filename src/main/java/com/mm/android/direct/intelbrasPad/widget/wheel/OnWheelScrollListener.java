/*
 * Callbacks marking the start and end of a wheel's scrolling.
 */
package com.mm.android.direct.intelbrasPad.widget.wheel;

public interface OnWheelScrollListener {
    
	void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
