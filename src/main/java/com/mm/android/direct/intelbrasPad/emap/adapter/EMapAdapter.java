/*
 * Binds a caller-owned list of e-maps to grid cells, showing each map's name, description, id and
 * image, plus a delete icon in edit mode. Any data or mode change runs notifyDataSetChanged, which
 * also tells the listener whether the list is now empty. Delete taps are passed to the listener,
 * and the adapter never removes rows itself. Images load through BaseImageLoader, and the view is
 * cleared first only when a recycled cell's path changes.
 */
package com.mm.android.direct.intelbrasPad.emap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseImageLoader;
import com.mm.android.direct.intelbrasPad.db.EMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class EMapAdapter extends BaseAdapter {
    public interface OnAdapterChanged {
        void isDataSedEmpty(boolean empty);
        void onDeleteAction(EMap eMap);
    }

    class ViewHolder {
        ImageView image;
        TextView text;
        ImageView delete;
        TextView id;

        /**
         * Path last loaded into this cell, compared on rebinding to choose the load options.
         */
        String url;
    }

    private Context mContext;
    private ArrayList<EMap> mData;
    private OnAdapterChanged mListener;

    private DisplayImageOptions mDefaultOptions;
    private DisplayImageOptions mResetOptions;

    private boolean isEditMode;

    public EMapAdapter(Context context, ArrayList<EMap> data) {
        mContext = context;
        // The list is kept by reference, not copied, so the owner refreshes it by editing it in
        // place and calling notifyDataSetChanged.
        this.mData = data;
        isEditMode = false;

        // Shared options: a placeholder on failure, a memory cache and RGB_565 bitmaps to halve
        // memory per pixel against ARGB_8888.
        mDefaultOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.localfile_body_dav_n)
                .cacheInMemory()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same as the default options, but the ImageView is emptied before loading, so a recycled
        // cell does not show the previous map's image.
        mResetOptions = new DisplayImageOptions.Builder()
                .cloneFrom(mDefaultOptions)
                .resetViewBeforeLoading()
                .build();
    }

    public void setAdapterListener(OnAdapterChanged listener) {
        mListener = listener;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    /**
     * Every refresh, including the one in setEditMode, reports emptiness to the listener, so the
     * listener must not call setEditMode(true) from that callback or it would loop.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mListener != null) {
            mListener.isDataSedEmpty(getCount() == 0);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EMap getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean needReset = false;
        ViewHolder holder = null;
        if (convertView == null) {
            // 通过LayoutInflater将xml中定义的布局解析到页面中
            convertView = LayoutInflater.from(mContext).inflate(R.layout.emap_grid_item, parent, false);

            // 创建一个ViewHolder
            holder = new ViewHolder();
            holder.id = (TextView) convertView.findViewById(R.id.emap_item_id);
            holder.image = (ImageView) convertView.findViewById(R.id.emap_item_image);
            holder.text = (TextView) convertView.findViewById(R.id.emap_item_text);
            holder.delete = (ImageView) convertView.findViewById(R.id.emap_delete_img);

            // 将holder绑定到convertView中
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getEditMode()) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so a recycled delete icon acts on the item at its
        // current position.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onDeleteAction(getItem(position));
                }
            }
        });

        //为holder中的组件设置内容
        holder.text.setText(mData.get(position).getEmapName());
        holder.id.setText(mData.get(position).getEmapDesc());
        // The map id is set as the hint, so it shows only while the description text is empty.
        holder.id.setHint(String.valueOf(mData.get(position).getEmapId()));

        // A new cell has url null, so any non-null path triggers a reset. A recycled cell
        // rebinding the same path keeps its image while loading. TextUtils.equals treats two null
        // paths as equal.
        if (!TextUtils.equals(getItem(position).getEmapPath(), holder.url)) {
            needReset = true;
        }
        holder.url = getItem(position).getEmapPath();
        BaseImageLoader.display(holder.image, getItem(position).getEmapPath(), (needReset ? mResetOptions : mDefaultOptions));

        return convertView;
    }
}
