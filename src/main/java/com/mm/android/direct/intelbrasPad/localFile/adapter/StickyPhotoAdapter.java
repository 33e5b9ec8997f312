/*
 * Fills each grid cell with a photo thumbnail and, in edit mode, a check mark showing whether that
 * position is selected. Cells are recycled through a ViewHolder that remembers the last URL it
 * displayed. The loader clears the old image only when the cell now shows a different picture.
 */
package com.mm.android.direct.intelbrasPad.localFile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class StickyPhotoAdapter extends StickyLocalAdapter {

    Context mContext;
    DisplayImageOptions mDefaultOptions;
    DisplayImageOptions mResetOptions;

    public StickyPhotoAdapter(Context context, ArrayList<String> data, ArrayList<String> thumbData) {
        super(context, data, thumbData);
        // The base class keeps its context private, so a copy is held here for inflating cells.
        mContext = context;
        mDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
        // Same settings as the default plus resetViewBeforeLoading, which blanks the view before a
        // new image arrives.
        mResetOptions = new DisplayImageOptions.Builder().cloneFrom(mDefaultOptions).resetViewBeforeLoading().build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        boolean needReset = false;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.localfile_photo_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
            holder.check = (ImageView) convertView.findViewById(R.id.photo_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getEditMode()) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setSelected(isItemSelected(position));
        } else {
            holder.check.setVisibility(View.GONE);
        }

        // A fresh holder has a null url, so its first use always takes the reset options. A
        // recycled cell showing the same path keeps its current bitmap.
        if (!getItem(position).equals(holder.url)) {
            needReset = true;
        }
        holder.url = getItem(position);

        try {
            BaseImageLoader.display(holder.image, getItem(position), needReset ? mResetOptions : mDefaultOptions);
        } catch (OutOfMemoryError e) {
            Log.e("localfile", "OutOfMemoryError");
        }

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView check;
        String url;
    }

}
