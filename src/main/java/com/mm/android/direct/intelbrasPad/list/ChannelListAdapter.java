/*
 * Adapts a flat list of ListElement rows into a two-level device and channel list. Rows whose
 * element has no parent act as expandable headers, and the others act as channel rows. getView
 * reuses row views through a ViewHolder, resets their visibility on every bind, and picks icons
 * from each element's expanded, parent and select flags. Clicks on the check icon are passed back
 * by position to a registered OnCheckClickListener, which carries out the actual selection change.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ListElement> mData;
    /**
     * When true, channel rows hide their left icon; getView checks this before favorite mode, so
     * it takes precedence.
     */
    private boolean mIsViewMode;
    private int mCollapseIcon;
    private int mExpandIcon;
    private int mChannelIcon;
    /**
     * Set after construction. It only affects channel rows when view mode is off, adding padding
     * and the owning device's name.
     */
    private boolean mIsFavoritMode;
    private OnCheckClickListener mCheckClickListener;

    public ChannelListAdapter(Context context, ArrayList<ListElement> data, boolean isViewMode) {

        mContext = context;
        this.mData = data;
        this.mIsViewMode = isViewMode;

        mCollapseIcon = R.drawable.cameralist_fold;
        mExpandIcon = R.drawable.cameralist_unfold;
        mChannelIcon = R.drawable.cameralist_camera;
    }

    public void setIsFavoritMode(boolean mIsFavoritMode) {
        this.mIsFavoritMode = mIsFavoritMode;
    }

    public void setOnCheckClickListener(OnCheckClickListener listener) {

        mCheckClickListener = listener;
    }

    @Override
    public int getCount() {

        // A null list reports zero rows instead of throwing, so the adapter can be attached before
        // data exists.
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public ListElement getItem(int position) {

        // Positions at or past the end return null instead of throwing.
        return (position >= mData.size()) ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so a row's id changes whenever rows before it are inserted or
        // removed, for example when a header expands.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == convertView) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_item, null);
            holder = new ViewHolder();
            holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
            holder.secondTitle = (TextView) convertView.findViewById(R.id.device_item_second_desc);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ListElement element = mData.get(position);

        holder.title.setText(element.getName());
        // A recycled view may still carry the previous row's state, so each visibility is reset
        // here before the header or channel branch below adjusts it.
        holder.maginIcon.setVisibility(View.GONE);
        holder.leftIcon.setVisibility(View.VISIBLE);
        holder.checkIcon.setVisibility(View.VISIBLE);
        holder.secondTitle.setVisibility(View.GONE);
        holder.title.setTextColor(mContext.getResources().getColorStateList(R.color.camerlist_text_selector));
        // The listener captures this bind's position and replaces the one from any earlier bind,
        // so a recycled view reports its current row.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mCheckClickListener != null) {
                    mCheckClickListener.onCheckClick(position);
                }
            }
        });
        // Headers show the unfold icon when expanded and the fold icon otherwise.
        if (!element.isMhasParent()) {

            if (element.isExpanded())
                holder.leftIcon.setBackgroundResource(mExpandIcon);
            else
                holder.leftIcon.setBackgroundResource(mCollapseIcon);
        } else {

            // INVISIBLE keeps the margin icon's space, which indents channel rows under their
            // header.
            holder.maginIcon.setVisibility(View.INVISIBLE);
            holder.leftIcon.setBackgroundResource(mChannelIcon);
            if (mIsViewMode) {
                holder.leftIcon.setVisibility(View.GONE);
            } else if (mIsFavoritMode) {

                convertView.setPadding(UIUtility.dip2px(mContext, 16.0F), UIUtility.dip2px(mContext, 3.0F), 0,
                        UIUtility.dip2px(mContext, 3.0F));
                holder.secondTitle.setVisibility(View.VISIBLE);
                // Looks up the device through the channel id stored in the element, so a favorited
                // channel row shows which device it belongs to.
                String devName = DeviceManager.instance().getDeviceByChannelID(element.getId()).getDeviceName();
                holder.secondTitle.setText(devName);
            }
        }

        // The check image follows the element's select flag on every bind, so it stays correct
        // when views are recycled.
        if (element.isSelect())
            holder.checkIcon.setImageResource(R.drawable.cameralist_body_check_h);
        else
            holder.checkIcon.setImageResource(R.drawable.cameralist_body_check_n);
        return convertView;
    }

    class ViewHolder {

        TextView title;
        TextView secondTitle;
        ImageView maginIcon;
        ImageView leftIcon;
        ImageView checkIcon;
    }

}
