// Stand-in for the maker's common library (com.dahua.common.widget.photoview): hands on to
// PhotoView 1.2.4 (com.github.chrisbanes.photoview:library, package uk.co.senab.photoview).
package com.dahua.common.widget.photoview;

import android.widget.ImageView;

/**
 * The zoom engine of a PhotoView: pinch, drag, fling and double-tap zoom of the image matrix.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
