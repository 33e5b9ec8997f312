/*
 * Callback for a tap on a group header's check icon, given the parent element.
 */
package com.mm.android.direct.intelbrasPad.list;

import com.mm.android.direct.intelbrasPad.ListElement;

public interface OnHeadCheckClickListener {
    public void onHeadCheckClick(ListElement parent);
}
