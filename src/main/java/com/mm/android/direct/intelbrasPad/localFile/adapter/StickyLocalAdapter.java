/*
 * Base grid adapter for local media files whose names start with a yyyyMMdd date. It groups items
 * under sticky headers by that date, labels today's and yesterday's groups from string resources,
 * and tracks per-item selection for an edit mode in a BitSet indexed by position. Subclasses must
 * override getView. getItem returns the thumbnail path when a thumbnail list is given, while date
 * and header logic reads the full path list. Each refresh through notifyDataSetChanged also tells
 * an optional listener whether the list is now empty.
 */
package com.mm.android.direct.intelbrasPad.localFile.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dahua.common.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.mm.android.direct.intelbrasPad.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

public abstract class StickyLocalAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Bit n marks item n as selected; getSelectSet returns this same object, so callers see and
     * change the live set.
     */
    BitSet mSelected;
    private ArrayList<String> mData;
    /**
     * Optional thumbnail paths read by the same position as mData, so they need the same order and
     * at least as many entries.
     */
    private ArrayList<String> mThumbData;
    private Context mContext;
    private boolean isEditMode;
    private OnDataSetEmptyChanged mDataSetEmptyListener;

    public StickyLocalAdapter(Context context, ArrayList<String> data) {
        mContext = context;
        mData = data;
        mThumbData = null;
        mSelected = new BitSet(mData.size());
        isEditMode = false;
    }

    public StickyLocalAdapter(Context context, ArrayList<String> data, ArrayList<String> thumbData) {
        mContext = context;
        mData = data;
        mThumbData = thumbData;
        mSelected = new BitSet(mData.size());
        isEditMode = false;
    }

    public void setDataSetEmptyListener(OnDataSetEmptyChanged listener) {
        mDataSetEmptyListener = listener;
    }

    @Override
    public int getCount() {
        int ret = mData.size();
        return ret;
    }

    @Override
    public String getItem(int position) {
        ArrayList<String> dataList = new ArrayList<String>();

        // A null or empty thumbnail list falls back to the full paths; the chosen list is copied
        // on each call before indexing.
        if (null != mThumbData && mThumbData.size() > 0) {
            dataList.addAll(mThumbData);
        } else {
            dataList.addAll(mData);
        }
        return dataList.get(position);
    }

    public String getItemPath(int position) {
        return mData.get(position);
    }

    public String getPathDate(int position) {
        String path = mData.get(position);
        String format = "%1$s-%2$s-%3$s";

        // With no slash lastIndexOf gives -1 and begin is 0. The name needs at least eight
        // characters after it or substring throws. A name starting 20130123 yields 2013-01-23.
        int begin = path.lastIndexOf("/") + 1;
        String year = path.substring(begin, begin + 4);
        String month = path.substring(begin + 4, begin + 6);
        String day = path.substring(begin + 6, begin + 8);
        String file_date = String.format(format, year, month, day);

        return file_date;
    }

    public String getHeader(int position) {
        String format = "%1$s-%2$s-%3$s";
        // Both dates come from the device clock in the same yyyy-MM-dd shape as file_date, so
        // plain string equality picks the label.
        String today = getToday();
        String yesterday = getYesterday();

        String path = mData.get(position);
        int begin = path.lastIndexOf("/") + 1;
        String year = path.substring(begin, begin + 4);
        String month = path.substring(begin + 4, begin + 6);
        String day = path.substring(begin + 6, begin + 8);
        String file_date = String.format(format, year, month, day);

        String head;
        if (file_date.equals(today)) {
            head = mContext.getString(R.string.localfile_grid_header_today);
        } else if (file_date.equals(yesterday)) {
            head = mContext.getString(R.string.localfile_grid_header_yesterday);
        } else {
            head = file_date;
        }
        return head;
    }

    private String getToday() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        String today = (String) DateFormat.format("yyyy-MM-dd", date);
        return today;
    }

    private String getYesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        Date date = c.getTime();
        String yesterday = (String) DateFormat.format("yyyy-MM-dd", date);
        return yesterday;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new RuntimeException("inflate this by subclass");
    }

    @Override
    public long getHeaderId(int position) {
        String path = mData.get(position);
        int begin = path.lastIndexOf("/") + 1;
        // Date like 20130123
        String date = path.substring(begin, begin + 8);

        long headerId = 0;
        try {
            // The eight characters read as a number give one id per day, e.g. 20130123. Names that
            // are not numeric there keep id 0 and share one header.
            headerId = Long.parseLong(date);
        } catch (Exception e) {
        }
        return headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.localfile_grid_header_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(getHeader(position));

        return convertView;
    }

    class ViewHolder {
        TextView text;
    }

    public void setEditMode(boolean editMode) {
        if (editMode) {
            // Entering edit mode starts with nothing selected; leaving it keeps the bits until the
            // next entry.
            mSelected = new BitSet(mData.size());
        }
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    public void changeItemSelect(int position) {
        mSelected.set(position, !mSelected.get(position));
        notifyDataSetChanged();
    }

    public boolean isItemSelected(int position) {
        return mSelected.get(position);
    }

    public void changeAllSelect(boolean selected) {
        // The range end is exclusive, so this covers positions 0 through size-1.
        mSelected.set(0, mData.size(), selected);
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // With an empty list both sides are 0, so this reports true.
        return mSelected.cardinality() == mData.size();
    }

    public boolean isHaveSelected() {
        return mSelected.cardinality() != 0;
    }

    public BitSet getSelectSet() {
        return mSelected;
    }

    public interface OnDataSetEmptyChanged {
        void isDataSedEmpty(boolean isEmpty);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mDataSetEmptyListener != null) {
            mDataSetEmptyListener.isDataSedEmpty(getCount() == 0);
        }
    }
}
