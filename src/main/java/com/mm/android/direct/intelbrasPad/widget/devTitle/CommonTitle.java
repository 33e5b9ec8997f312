/*
 * A title bar that inflates its own layout with a centre text, a left icon and two right icons,
 * and forwards each icon's click to a separate TitleClickListener. setTheme picks one of four
 * looks, each a combination of bar height, background and whether the divider and top line show.
 * Until setTheme is called the bar keeps whatever the inflated layout defines, as the constructor
 * never applies mTheme. Visibility, icon and text setters act on the inflated views directly.
 */
package com.mm.android.direct.intelbrasPad.widget.devTitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

public class CommonTitle extends RelativeLayout implements View.OnClickListener {

    /**
     * Theme codes for setTheme: the NORMAL pair use a 48 dip bar with a plain colour, the DIALOG
     * pair a 56 dip bar with a popup title drawable; the NO_DIVIDER variants hide the divider.
     */
    public static final int NORMAL = 0;
    public static final int NORMAL_NO_DIVIDER = 1;
    public static final int DIALOG = 2;
    public static final int DIALOG_NO_DIVIDER = 3;
    private TextView mTitleCenter;
    private ImageView mTitleLeft;
    private ImageView mTitleRight;
    private ImageView mTitleRightEx;
    private View mContentView;
    private View mDividerView;
    private View mTopLineView;
    /**
     * Only read by drawTheme; assigning it has no visible effect without that call.
     */
    private int mTheme = NORMAL;
    private TitleClickListener mRightListener;
    private TitleClickListener mLeftListener;
    private TitleClickListener mRightExListener;

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The icons get this as their click listener so onClick can route by view id to the
        // matching TitleClickListener.
        LayoutInflater.from(context).inflate(R.layout.device_title_layout, this);

        mTitleCenter = (TextView) findViewById(R.id.title_center);
        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleRight = (ImageView) findViewById(R.id.title_right);
        mTitleRightEx = (ImageView) findViewById(R.id.title_rightEx);

        mContentView = findViewById(R.id.top);
        mDividerView = findViewById(R.id.divider_padding);
        mTopLineView = findViewById(R.id.top_line);

        mTitleLeft.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mTitleRightEx.setOnClickListener(this);

    }

    /**
     * Builds fresh layout params each time, so any earlier width, height or rules on the content
     * view are replaced. Example: DIALOG_NO_DIVIDER gives a 56 dip high, full-width bar with the
     * drawable background and both the divider and top line gone.
     */
    private void drawTheme() {

        RelativeLayout.LayoutParams params = null;
        switch (mTheme) {
            case NORMAL:
                // The height argument is 48 passed through UIUtility.dip2px, giving a size that
                // scales with screen density.
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dip2px(getContext(), 48));
                mContentView.setBackgroundColor(getResources().getColor(R.color.colour_listbg_white100_n));
                mDividerView.setVisibility(View.VISIBLE);
                mTopLineView.setVisibility(View.VISIBLE);
                break;
            case NORMAL_NO_DIVIDER:
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dip2px(getContext(), 48));
                mContentView.setBackgroundColor(getResources().getColor(R.color.colour_listbg_white100_n));
                mDividerView.setVisibility(View.GONE);
                mTopLineView.setVisibility(View.VISIBLE);
                break;
            case DIALOG:
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dip2px(getContext(), 56));
                mContentView.setBackgroundResource(R.drawable.common_popup_title_bg);
                mDividerView.setVisibility(View.VISIBLE);
                mTopLineView.setVisibility(View.GONE);
                break;
            case DIALOG_NO_DIVIDER:
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dip2px(getContext(), 56));
                mContentView.setBackgroundResource(R.drawable.common_popup_title_bg);
                mDividerView.setVisibility(View.GONE);
                mTopLineView.setVisibility(View.GONE);
                break;
        }
        // Centred horizontally in this layout in every theme, applied after the switch so each
        // branch need only set size and look.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContentView.setLayoutParams(params);
    }

    /**
     * Rewrites divider visibility, so call setDividerVisibility after setTheme if a custom divider
     * state must survive.
     */
    public void setTheme(int theme) {
        mTheme = theme;
        drawTheme();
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

    /**
     * The flag is handed to View.setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftVisibility(int flag) {
        mTitleLeft.setVisibility(flag);
    }

    public void setRightVisibility(int flag) {
        mTitleRight.setVisibility(flag);
    }

    public void setRightExVisibility(int flag) {
        mTitleRightEx.setVisibility(flag);
    }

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

    @Override
    public void onClick(View v) {
        // Each branch checks its own listener; a click on a button whose listener is unset is
        // silently dropped.
        switch (v.getId()) {
            case R.id.title_left:
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                }
                break;
            case R.id.title_right:
                if (mRightListener != null) {
                    mRightListener.onClick(v);
                }
                break;
            case R.id.title_rightEx:
                if (mRightExListener != null) {
                    mRightExListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }
}
