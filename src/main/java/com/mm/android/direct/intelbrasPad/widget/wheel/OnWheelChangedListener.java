/*
 * Callback fired when a wheel's value changes from old to new.
 */
package com.mm.android.direct.intelbrasPad.widget.wheel;

/**
 * 当前值改变监听接口
 *
 */
public interface OnWheelChangedListener {
	
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
