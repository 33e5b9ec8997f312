/*
 * Shows an empty-state panel of an icon and two lines of text, inflated into this RelativeLayout.
 * The setters change the cached child views.
 */
package com.mm.android.direct.intelbrasPad.widget.emptyLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;

/**
 * 无数据显示布局
 */

public class CommonEmptyLayout extends RelativeLayout {

    private TextView mFirstText;
    private TextView mSecondText;
    private ImageView mEmptyImg;


    /**
     * The constructor takes attributes, so the view can be created from a layout file; there is no
     * Context-only constructor. Inflating with this as the root attaches the layout's views
     * directly as children.
     */
    public CommonEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater
                .from(context)
                .inflate(
                        R.layout.common_empty_layout,
                        this);
        mEmptyImg = (ImageView)findViewById(R.id.common_empty_icon);
        mFirstText = (TextView) findViewById(R.id.common_empty_first_text);
        mSecondText = (TextView) findViewById(R.id.common_empty_second_text);
    }

    /**
     * 设置第一段文字
     * @param titleString
     */
    public void setFirstText(String titleString) {
        if(mFirstText!=null){
            mFirstText.setText(titleString);
        }
    }

    /**
     * 设置第二段文字
     * @param titleString
     */
    public void setSecondText(String titleString) {
        if(mSecondText!=null){
            mSecondText.setText(titleString);
        }
    }

    /**
     * 设置显示图标
     * @param resId
     */
    public void setEmptyIcon(int resId) {
        // Unlike the text setters, this has no null check, so the layout must contain the icon
        // view.
        mEmptyImg.setImageResource(resId);
    }

}
