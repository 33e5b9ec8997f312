/*
 * Builds a chainable alert dialog on one inflated layout that holds a title, a message, two text
 * buttons and a list. Both constructors call init, which caches the views that every setter later
 * changes, so setters can be chained after construction and before show. The button setters and
 * setItems each store a listener in a field and attach a click handler. That handler calls the
 * listener if it is not null and then dismisses the dialog. setItems hides the content area and
 * shows the list instead, whose rows come from the inner adapter.
 */
package com.mm.android.direct.intelbrasPad.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

/**
 * 自定义Dialog类
 */
public class MyAlertDialog extends Dialog {

    /**
     * Callback shared by both buttons and the list rows. For a button, which is the clicked
     * button's view id. For a list row, it is the zero-based row position.
     */
    public interface OnClickListener{
        public void onClick(MyAlertDialog dialog, int which);
    }

    private View mContentView;
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;
    private ListView mListView;
    private MyAlertDialog.OnClickListener mPositiveClickListener;
    private MyAlertDialog.OnClickListener mNegativeClickListener;

    private MyAlertDialog.OnClickListener mItemClickListener;

    public MyAlertDialog(Context context) {
        super(context);
        init();
    }

    public MyAlertDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * Runs from both constructors, so all view fields are set before any setter can run. The
     * layout's content area is kept as a separate field so that setItems can hide it as a whole.
     */
    private void init(){

        View contentView = View.inflate(getContext(), R.layout.common_alert_dialog_layout, null);
        mContentView = contentView.findViewById(R.id.content_layout);

        mTitleView = (TextView)contentView.findViewById(R.id.dialog_title);
        mMessageView = (TextView)contentView.findViewById(R.id.dialog_msg);
        mPositiveBtn = (TextView)contentView.findViewById(R.id.confirm_btn);
        mNegativeBtn = (TextView)contentView.findViewById(R.id.cancel_btn);
        mListView = (ListView) contentView.findViewById(R.id.dialog_list);

        setContentView(contentView);
    }

    /**
     * The string is looked up at call time, so resId must be a string resource. The title view is
     * made visible as part of setting its text.
     */
    public MyAlertDialog setTitles(int resId){
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(getContext().getString(resId));

        return this;
    }

    public MyAlertDialog setTitles(CharSequence title){
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(title);

        return this;
    }

    public MyAlertDialog setMessage(int resId){
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(getContext().getString(resId));

        return this;
    }

    public MyAlertDialog setMessage(CharSequence message){
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);

        return this;
    }

    /**
     * Each call replaces the stored listener and the click handler, so only the listener from the
     * latest call fires.
     */
    public MyAlertDialog setNegativeButton(int resId, OnClickListener listener) {
        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setText(getContext().getString(resId));

        mNegativeClickListener = listener;

        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then only dismisses the dialog.
                if (mNegativeClickListener != null){
                    // Passes the button's view id rather than a DialogInterface constant, so
                    // callers tell the buttons apart by comparing which with R.id values.
                    mNegativeClickListener.onClick(MyAlertDialog.this, mNegativeBtn.getId());
                }

                // Dismissal follows the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        return this;
    }

    public MyAlertDialog setPositiveButton(int resId, OnClickListener listener) {
        mPositiveBtn.setVisibility(View.VISIBLE);
        mPositiveBtn.setText(getContext().getString(resId));

        mPositiveClickListener = listener;

        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveClickListener != null){
                    mPositiveClickListener.onClick(MyAlertDialog.this, mPositiveBtn.getId());
                }

                dismiss();
            }
        });

        return this;
    }

    /**
     * Needs its own name because Dialog.setCancelable returns void, and a method of that name
     * could not be given another return type. This one returns the dialog so the call can be
     * chained.
     */
    public MyAlertDialog setCancelableEx(boolean flag){
        super.setCancelable(flag);

        return this;
    }

    /**
     * The list takes the place of the title, message and button area. A null array yields an empty
     * list, since getCount then returns zero.
     */
    public MyAlertDialog setItems(String[] list, OnClickListener listener){
        mContentView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        mItemClickListener = listener;

        DialogAdapter adapter = new DialogAdapter(getContext(), list);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null){
                    // position is zero-based and matches the index into the list array.
                    mItemClickListener.onClick(MyAlertDialog.this, position);
                }

                dismiss();
            }
        });

        return this;
    }

    /**
     * Rows reuse the device row layout with its icon and arrow hidden, so only the text shows.
     */
    private class DialogAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        private String[] mData;

        public DialogAdapter(Context context, String[] data){
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows read their text straight from mData by position, so these two methods play no
            // part in display. Listeners receive only the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its ViewHolder in its tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.view = convertView.findViewById(R.id.device_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The last row gets the bottom background. Every other row gets the middle background
            // plus 16 dp of left padding. For example, with three items, rows 0 and 1 take the
            // middle style and row 2 takes the bottom one.
            if (position == mData.length - 1){
                holder.view.setBackgroundResource(R.drawable.cameralist_list_bottom_bg_selector);
            }else{
                holder.view.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
                holder.view.setPadding(UIUtility.dip2px(getContext(), 16), 0, 0, 0);
            }
            holder.title.setText(mData[position]);
            holder.icon.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);

            return convertView;
        }

        class ViewHolder{
            TextView title;
            ImageView icon;
            ImageView arrow;
            View view;
        }
    }
}
