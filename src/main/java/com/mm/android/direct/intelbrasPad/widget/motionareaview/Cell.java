/*
 * Pairs a rectangle with a selected flag; both fields are public and mutable.
 */
package com.mm.android.direct.intelbrasPad.widget.motionareaview;

import android.graphics.RectF;

class Cell {
    public RectF rectF;
    public boolean choose = false; //whether is selected

    public Cell(RectF rectF, boolean choose) {
        this.rectF = rectF;
        this.choose = choose;
    }
}
