/*
 * Supplies the pages of a JazzyViewPager, one zoomable PhotoView per image path. A page is
 * inflated, loaded and registered with the pager under its position when the pager asks for it. It
 * is unregistered and removed when the pager drops it, and isViewFromObject matches pages even
 * when the pager has wrapped them in an OutlineContainer.
 */
package com.mm.android.direct.intelbrasPad.localFile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dahua.common.widget.jazzyviewpager.JazzyViewPager;
import com.dahua.common.widget.jazzyviewpager.OutlineContainer;
import com.dahua.common.widget.photoview.PhotoView;
import com.dahua.common.widget.photoview.PhotoViewAttacher;
import com.dahua.common.widget.photoview.TwoTipDoubleTapListener;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter {
    Context mContext;
    ArrayList<String> mPaths;
    DisplayImageOptions mResetOptions;
    JazzyViewPager mViewPager;

    public PhotoViewPagerAdapter(Context context, ArrayList<String> paths, JazzyViewPager viewpager) {
        mContext = context;
        mPaths = paths;
        mViewPager = viewpager;
        // RGB_565 uses two bytes per pixel, and resetViewBeforeLoading blanks the view before the
        // new bitmap arrives.
        mResetOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading().build();
    }

    public int getCount() {
        // A null path list yields an empty pager rather than an exception.
        return mPaths == null ? 0 : mPaths.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        if (view instanceof OutlineContainer) {
            // A wrapped page is matched through its first child, the PhotoView that
            // instantiateItem returned.
            return ((OutlineContainer) view).getChildAt(0) == object;
        } else {
            return view == object;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = (PhotoView) LayoutInflater.from(mContext).inflate(R.layout.localfile_ui_photoview, container, false);
        BaseImageLoader.display(view, mPaths.get(position), mResetOptions);
        container.addView(view);
        view.setOnDoubleTapListener(new TwoTipDoubleTapListener((PhotoViewAttacher) view.getIPhotoViewImplementation()));
        // Registering the view under its position is what lets destroyItem find it again later.
        mViewPager.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position through the pager rather than taken from object, so it
        // must have been registered in instantiateItem.
        container.removeView(mViewPager.findViewFromObject(position));
        mViewPager.setObjectForPosition(null, position);
        System.gc();
    }

}
