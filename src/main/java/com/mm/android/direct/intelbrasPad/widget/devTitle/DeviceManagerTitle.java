/*
 * Gives title bar behaviour to a view hierarchy the caller already has, instead of inflating one,
 * by looking up the same title ids inside contentView. Each icon gets an anonymous click listener
 * that reads the matching TitleClickListener field at click time, so listeners set after
 * construction still take effect. It has no theme handling; the remaining setters write text,
 * visibility and icons straight to the found views.
 */
package com.mm.android.direct.intelbrasPad.widget.devTitle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;

public class DeviceManagerTitle {

    private View mContentView;
    private TextView mTitleCenter;
    private ImageView mTitleLeft;
    private ImageView mTitleRight;
    private ImageView mTitleRightEx;
    private View mDividerView;
    private TitleClickListener mRightListener;
    private TitleClickListener mLeftListener;
    private TitleClickListener mRightExListener;

    /**
     * contentView must already contain title_center, title_left, title_right, title_rightEx and
     * divider_padding; the three icons are used without null checks, so a missing one fails in
     * init.
     */
    public DeviceManagerTitle(View contentView) {
        mContentView = contentView;
        init();
    }

    private void init() {
        mTitleCenter = (TextView) mContentView.findViewById(R.id.title_center);
        mTitleLeft = (ImageView) mContentView.findViewById(R.id.title_left);
        mTitleRight = (ImageView) mContentView.findViewById(R.id.title_right);
        mTitleRightEx = (ImageView) mContentView.findViewById(R.id.title_rightEx);
        mDividerView = mContentView.findViewById(R.id.divider_padding);

        // The field is read on each click rather than captured here, so setRightListener can
        // change or clear the target at any time.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightListener != null) {
                    mRightListener.onClick(v);
                }
            }
        });

        mTitleRightEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightExListener != null) {
                    mRightExListener.onClick(v);
                }
            }
        });

        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                }
            }
        });
    }

    public void setTitleText(String titleString) {
        if (mTitleCenter != null) {
            mTitleCenter.setText(titleString);
        }
    }

    public void setLeftListener(TitleClickListener listener) {
        mLeftListener = listener;
    }

    public void setRightListener(TitleClickListener listener) {
        mRightListener = listener;
    }

    public void setRightExListener(TitleClickListener listener) {
        mRightExListener = listener;
    }

    public void setLeftVisibility(int flag) {
        mTitleLeft.setVisibility(flag);
    }

    public void setRightVisibility(int flag) {
        mTitleRight.setVisibility(flag);
    }

    public void setRightExVisibility(int flag) {
        mTitleRightEx.setVisibility(flag);
    }

    /**
     * Same View.VISIBLE, INVISIBLE or GONE flags as the icon visibility setters.
     */
    public void setDividerVisibility(int flag) {
        mDividerView.setVisibility(flag);
    }

    public void setLeftIcon(int id) {
        mTitleLeft.setImageResource(id);
    }

    public void setRightIcon(int id) {
        mTitleRight.setImageResource(id);
    }

    public void setRightExIcon(int id) {
        mTitleRightEx.setImageResource(id);
    }
}
