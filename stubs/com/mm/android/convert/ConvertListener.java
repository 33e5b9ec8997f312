package com.mm.android.convert;

/**
 * Stand-in for the converter library's listener: progress (bytes done of the total) and errors
 * (1 = no room on the card) of a ConvertInterface conversion.
 */
public abstract class ConvertListener {
    public void notifyPosition(double totalLen, double currentPos) {
    }

    public void notifyError(int errorCode) {
    }
}
