// Stand-in for the maker's common library (com.dahua.common.widget.photoview): hands on to
// PhotoView 1.2.4 (com.github.chrisbanes.photoview:library, package uk.co.senab.photoview).
package com.dahua.common.widget.photoview;

import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;

/**
 * Double tap in two steps: a fitted picture zooms to the medium scale at the tapped point, a
 * zoomed one goes back to fit.
 */
public class TwoTipDoubleTapListener extends DefaultOnDoubleTapListener {

    private PhotoViewAttacher mAttacher;

    public TwoTipDoubleTapListener(PhotoViewAttacher attacher) {
        super(attacher);
        mAttacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mAttacher == null) {
            return false;
        }
        if (mAttacher.getScale() < mAttacher.getMediumScale()) {
            mAttacher.setScale(mAttacher.getMediumScale(), e.getX(), e.getY(), true);
        } else {
            mAttacher.setScale(mAttacher.getMinimumScale(), e.getX(), e.getY(), true);
        }
        return true;
    }
}
