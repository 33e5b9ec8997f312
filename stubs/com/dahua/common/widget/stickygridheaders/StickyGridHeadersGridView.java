// Stand-in for the maker's common library (com.dahua.common.widget.stickygridheaders): hands on to
// com.tonicartos:stickygridheaders 1.0.1 (package com.tonicartos.widget.stickygridheaders).
package com.dahua.common.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView with section headers over its items; the header of the top section stays stuck at
 * the top while scrolling.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * true: the stuck header is drawn over the grid's padding too (the grid does not clip its
     * children to the padding).
     */
    public void setHeadersIgnorePadding(boolean ignore) {
        setClipToPadding(!ignore);
    }
}
