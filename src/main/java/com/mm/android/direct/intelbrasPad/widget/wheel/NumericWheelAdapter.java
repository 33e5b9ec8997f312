/*
 * Maps wheel positions to decimal strings: item i is minValue + i, there are maxValue - minValue +
 * 1 items, and the longer of the two end labels sets the width hint.
 */
package com.mm.android.direct.intelbrasPad.widget.wheel;

/**
 * 数字适配器: the numbers min..max, one per item.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int mMinValue;
    private int mMaxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(mMinValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Both ends are measured because a negative minimum can be longer than the maximum, e.g.
        // -100..5 gives 4.
        return Math.max(String.valueOf(mMaxValue).length(), String.valueOf(mMinValue).length());
    }
}
