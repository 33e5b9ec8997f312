/*
 * Base adapter for a sticky-header grid of child ListElements grouped by parent. Items come from
 * mData, and each item's getParent value is its header id. That id is looked up in mParentList to
 * build a header row with the parent's name, fold arrow and check icon. Subclasses must supply
 * item views through getView, because the base throws. A tap on a header's check icon is passed to
 * an OnHeadCheckClickListener together with that parent element.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dahua.common.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;

import java.util.ArrayList;

public abstract class StickyBaseAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context mContext;
   
    /**
     * Child rows in grid order. getCount, getItem and the header lookups all index into this list,
     * so positions must be within its size.
     */
    private ArrayList<ListElement> mData;
    /**
     * Group elements looked up by id to build headers; they are not items of the grid.
     */
    private ArrayList<ListElement> mParentList;
    private OnHeadCheckClickListener mHeadCheckClickListener;
    
    public StickyBaseAdapter(Context context, ArrayList<ListElement> data, ArrayList<ListElement> parentList) {
        mContext = context;
        this.mData = data;
        this.mParentList = parentList;
    }
    
    public void setOnHeadCheckClickListener(OnHeadCheckClickListener headcheckClickListener ){
        mHeadCheckClickListener = headcheckClickListener;
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ListElement getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever mData is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every concrete adapter must override this, because the base has no item layout.
        throw(new RuntimeException("inflate this by subclass"));
    }

    /**
     * Returns the parent name stored on the child, not the name of the element found in
     * mParentList.
     */
    public String getHeader(int position) {
        ListElement listElement = getItem(position);
        return listElement.getParentName();
    }

    /**
     * Linear scan that returns the first parent whose getId equals the given id, or null when none
     * matches. getHeaderView dereferences the result, so each child's parent id must exist in
     * mParentList.
     */
    public ListElement getParentById(int grouId){
        ListElement retListElement = null;
        for(ListElement listElement : mParentList){
            if(listElement.getId() == grouId){
                retListElement = listElement;
                break;
            }
        }
        return retListElement;
    }
    
    @Override
    public long getHeaderId(int position) {
        ListElement listElement = getItem(position);
        return listElement.getParent();
    }

    class ViewHolder{     
        ImageView leftIcon;
        TextView title;
        ImageView checkIcon;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ; 
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cameralist_grid_header_item, null);
            holder = new ViewHolder();
            holder.leftIcon = (ImageView)convertView.findViewById(R.id.header_arrow);
            holder.title = (TextView)convertView.findViewById(R.id.header_title);
            holder.checkIcon = (ImageView)convertView.findViewById(R.id.header_check_icon);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The parent is looked up again on each bind, because a recycled header view may have
        // shown another group.
        final ListElement paElement = getParentById(mData.get(position).getParent());
        holder.title.setText(paElement.getName());
        // The arrow's horizontal padding is set to zero on each bind, while its top and bottom
        // padding are kept.
        holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0, holder.leftIcon.getPaddingBottom());
        holder.checkIcon.setVisibility(View.VISIBLE);
        holder.title.setTextColor(mContext.getResources().getColorStateList(R.color.camerlist_text_selector));

        int topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
        int leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
        convertView.setPadding(leftMargin, topMargin, leftMargin, topMargin);
        
        // A new listener is set on each bind, so a recycled header reports the parent it now shows
        // rather than the one it showed before.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mHeadCheckClickListener != null){
                    mHeadCheckClickListener.onHeadCheckClick(paElement);
                }                              
            } 
        });
            
        // The arrow shows unfolded or folded according to the parent's expanded state. The check
        // icon shows checked or unchecked according to its select state.
        if(paElement.isExpanded()){
            holder.leftIcon.setBackgroundResource(R.drawable.cameralist_unfold);
        }else{
            holder.leftIcon.setBackgroundResource(R.drawable.cameralist_fold);
        }
        
        if(paElement.isSelect()){
            holder.checkIcon.setImageResource(R.drawable.cameralist_body_check_h);
        }else{
            holder.checkIcon.setImageResource(R.drawable.cameralist_body_check_n);
        }
        
        return convertView;
    }
    

}
