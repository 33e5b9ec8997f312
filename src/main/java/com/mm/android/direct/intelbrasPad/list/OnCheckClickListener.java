/*
 * Callback for a check tap on a row, given the row's position.
 */
package com.mm.android.direct.intelbrasPad.list;

public interface OnCheckClickListener {

    void onCheckClick(int position);
}
