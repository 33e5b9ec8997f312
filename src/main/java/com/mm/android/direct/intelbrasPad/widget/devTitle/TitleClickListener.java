/*
 * Callback for a title bar icon; receives the clicked view.
 */
package com.mm.android.direct.intelbrasPad.widget.devTitle;

import android.view.View;

public interface TitleClickListener {
    public void onClick(View titleView);
}
