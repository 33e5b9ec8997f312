/*
 * Backs a list or spinner with SpinnerItem rows, drawing each with the device_item layout and a
 * check icon whose look depends on whether multiple selection is on. onSaveInstanceState writes
 * the list and the mode under the "data" and "isMutSelect" keys, and the Bundle constructor reads
 * the same keys back. getSeletedList reads the isChecked flags that callers set on the items.
 */
package com.mm.android.direct.intelbrasPad.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    private List<SpinnerItem> mDate;
    private LayoutInflater mInflater;
    private boolean mIsMutSelect;
    
    /**
     * Keeps the caller's list reference, so isChecked changes the caller makes to its items show
     * on the next redraw.
     */
    public SpinnerAdapter(List<SpinnerItem> date, boolean isMutSelect, Context context) {
        this.mDate = date;
        this.mIsMutSelect = isMutSelect;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * bundle里的数据由 onSaveInstanceState方法获得
     */
    public SpinnerAdapter(Bundle bundle, Context context) {
        // mDate stays null when the bundle has no "data" entry.
        mDate = (List<SpinnerItem>)bundle.getSerializable("data");
        mIsMutSelect = bundle.getBoolean("isMutSelect", false);
        
        mInflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return mDate.size();
	}

	@Override
	public SpinnerItem getItem(int position) {
		return mDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	    
	    ViewHolder holder;
	    if(convertView==null)
	    {
	        convertView = mInflater.inflate(R.layout.device_item, null);
	        holder = new ViewHolder();
	        
	        holder.icon = ((ImageView) convertView.findViewById(R.id.device_icon));
	        holder.name = ((TextView) convertView.findViewById(R.id.device_item_desc));
	        holder.checkIcon = ((ImageView) convertView.findViewById(R.id.device_check));
	        
	        convertView.setTag(holder);
	        
	    }else holder = (ViewHolder) convertView.getTag();
	    
	    SpinnerItem spinnerItem = mDate.get(position);
	    
	    // The arrow in the shared device_item layout is hidden on every row.
	    convertView.findViewById(R.id.device_arrow).setVisibility(View.GONE);
	    
	    // Both icons are reset first because a recycled row may still show them from an earlier
	    // item.
	    holder.checkIcon.setVisibility(View.GONE);
	    holder.icon.setVisibility(View.GONE);
	    
	    // Multi-select shows the check icon on every row and marks checked rows through the
	    // selected state, while single-select shows the radio image only on checked rows.
	    if(mIsMutSelect){
	        holder.checkIcon.setVisibility(View.VISIBLE);
	        holder.checkIcon.setImageResource(R.drawable.localfile_check);
	        if(spinnerItem.isChecked) holder.checkIcon.setSelected(true);
            else holder.checkIcon.setSelected(false);
	    }else if(spinnerItem.isChecked){
            holder.checkIcon.setVisibility(View.VISIBLE);
	        holder.checkIcon.setImageResource(R.drawable.common_body_radiobutton_n);
	    }
	    
	    holder.name.setText(spinnerItem.title.toString());
	    
		return convertView;
	}
	
	public void onSaveInstanceState(Bundle saveBundle){
	    
	    // The cast needs mDate to be a Serializable list, such as an ArrayList.
	    saveBundle.putSerializable("data", (Serializable) mDate);
	    saveBundle.putBoolean("isMutSelect", mIsMutSelect);
	    
	}
	
	/**
	 * Returns positions, not items: with items 0 and 2 checked out of three, the result is [0, 2].
	 */
	public ArrayList<Integer> getSeletedList(){
	    ArrayList<Integer> selectList =  new ArrayList<Integer>();
	    
	    for(int i = 0; i < mDate.size(); i ++){
	        if( mDate.get(i).isChecked ) selectList.add(i);
	    }
	    return selectList;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView  name;
		ImageView checkIcon;
	}
}
