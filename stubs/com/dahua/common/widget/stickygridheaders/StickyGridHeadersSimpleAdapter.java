// Stand-in for the maker's common library (com.dahua.common.widget.stickygridheaders): hands on to
// com.tonicartos:stickygridheaders 1.0.1 (package com.tonicartos.widget.stickygridheaders).
package com.dahua.common.widget.stickygridheaders;

/**
 * A list adapter whose items carry a header id (getHeaderId) and a header view (getHeaderView);
 * the grid groups items of the same header id under one header.
 */
public interface StickyGridHeadersSimpleAdapter
        extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {
}
