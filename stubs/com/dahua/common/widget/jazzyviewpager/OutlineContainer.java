// Stand-in for the maker's common library (com.dahua.common.widget.jazzyviewpager): the frame a
// pager page may be wrapped in.
package com.dahua.common.widget.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds one page (its first child) of a JazzyViewPager.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
