/*
 * Shows a page indicator that is either a row of dots or a current/total text, chosen by the page
 * count. The constructor reads up to four styled attributes and builds a fixed array of dot
 * ImageViews sized by the initial dot limit. It then adds the dot row and the text view as
 * children. setCurrentTip is the call that updates the display: it picks the mode, highlights one
 * dot and sets the background alpha. The setters for drawables and for the dot limit only store
 * values that the next setCurrentTip call uses.
 */
package com.mm.android.direct.intelbrasPad.widget.pageTips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

/**
 * 显示页码导航条
 */
public class PageTips extends LinearLayout{

    private int mMaxCountInDrawType = 8; // 最多用小点方式导航页码，超过则显示页码数字

    private int mTipsDrawableH; // 当前页码高亮背景
    private int mTipsDrawableN; // 当前页码普通背景
    private ImageView[] mTipsItems; // 保存小点
    private LinearLayout mTipsLayout; // 小点布局
    private TextView mTextLayout; // 页码数字显示布局
    private Context mContext;
    /**
     * Text size in pixels, used both for the text view and for getViewHeight.
     */
    private float mTextSize;

    public PageTips(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Padding order is left, top, right, bottom, given in dp and converted to pixels.
        setPadding(
                UIUtility.dip2px(mContext,6),
                UIUtility.dip2px(mContext,5),
                UIUtility.dip2px(mContext,5),
                UIUtility.dip2px(mContext, 6));
        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageTips);
        // Attributes are read by index within the PageTips styleable. Indices 0 and 1 are the
        // highlighted and normal dot drawables, 2 is the text colour and 3 is the text size. A
        // missing drawable falls back to the built-in one.
        mTipsDrawableH = typedArray.getResourceId(0, -1);
        if (mTipsDrawableH == -1) {
            mTipsDrawableH = R.drawable.livepreview_body_selected_h;
        }
        mTipsDrawableN = typedArray.getResourceId(1, -1);
        if (mTipsDrawableN == -1) {
            mTipsDrawableN = R.drawable.livepreview_body_selected_n;
        }
        // Without the attribute the colour is -1, which as an ARGB int is opaque white.
        int textColor = typedArray.getColor(2, -1);
        // getDimension returns pixels, so the default of 15sp is turned into pixels too.
        mTextSize = typedArray.getDimension(3, 15 * context.getResources().getDisplayMetrics().scaledDensity);
        typedArray.recycle();

        // The dot array is sized once here from the starting limit. setMaxConntInDrawType later
        // changes only the threshold, never this length.
        mTipsItems = new ImageView[mMaxCountInDrawType];
        mTipsLayout = new LinearLayout(context);
        mTipsLayout.setOrientation(HORIZONTAL);
        mTipsLayout.setGravity(Gravity.CENTER);
        LayoutParams tipParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mTipsLayout.setLayoutParams(tipParams);//控制布局大小
        for (int i = 0; i < mTipsItems.length; i++) {
            ImageView imageView = new ImageView(mContext);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            mTipsItems[i] = imageView;

            // At first only the first dot is shown, and it is highlighted.
            if (i == 0) {
                mTipsItems[i].setImageResource(mTipsDrawableH);
            } else {
                mTipsItems[i].setImageResource(mTipsDrawableN);
                mTipsItems[i].setVisibility(View.GONE);
            }
            mTipsLayout.addView(imageView);
        }
        mTextLayout = new TextView(context);
        mTextLayout.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mTextLayout.setLayoutParams(textParams);
        mTextLayout.setTextColor(textColor);
        mTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        addView(mTipsLayout);
        addView(mTextLayout);
        // Dot mode is the starting state. The text view stays hidden until the page count exceeds
        // the limit.
        mTipsLayout.setVisibility(View.VISIBLE);
        mTextLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the height the text needs: the font's descent minus ascent, rounded up, plus 5 dp
     * above and 5 dp below. It uses the size set in the constructor, so setTextSize(int) does not
     * change the result.
     */
    public int getViewHeight() {
        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int)Math.ceil(fm.descent - fm.ascent);
        return UIUtility.dip2px(mContext, 5) + height + UIUtility
                .dip2px(mContext, 5);
    }

    /**
     * 设置padding值（dp）
     * @param top
     */
    public void setTipsPadding(int left,int top, int right,int bottom){

        // The arguments are dp, unlike View.setPadding, which takes pixels.
        this.setPadding(
                UIUtility.dip2px(mContext,left),
                UIUtility.dip2px(mContext,top),
                UIUtility.dip2px(mContext,right),
                UIUtility.dip2px(mContext,bottom));
    }

    /**
     * 以点型显示的最大页数
     *
     * @param max 页数
     */
    public void setMaxConntInDrawType(int max) {
        // Only the switch point moves. No more dots can show than were created in the constructor,
        // because setCurrentTip loops over that array.
        mMaxCountInDrawType = max;
    }

    /**
     * 设置小点背景
     *
     * @param darwableN 当前页码普通背景资源
     * @param darwableH 当前页码高亮背景资源
     */
    public void setTipsBgRes(int darwableN, int darwableH) {
        // Dots already drawn keep their old images until the next setCurrentTip call.
        mTipsDrawableH = darwableH;
        mTipsDrawableN = darwableN;
    }

    public void setTextColor(int color) {
        if (mTextLayout != null) {
            mTextLayout.setTextColor(color);
        }
    }
    /**
     * This uses TextView's default unit, sp, while the constructor sets the size in pixels.
     * mTextSize is not updated.
     */
    public void setTextSize(int size){
        if(mTextLayout!=null){
            mTextLayout.setTextSize(size);
        }
    }

    /**
     * 设置页码
     * @param allConut 总页码
     * @param curPage 当前页码
     */
    public void setCurrentTip(int allConut, int curPage) {
        // Above the limit, the text mode shows curPage/allConut on a fully opaque background. For
        // example, 12 pages at page 3 show 3/12.
        if (allConut > mMaxCountInDrawType) {
            this.getBackground().setAlpha(255);
            mTipsLayout.setVisibility(View.GONE);
            mTextLayout.setVisibility(View.VISIBLE);

            mTextLayout.setText(new StringBuilder().append(curPage).append("/")
                    .append(allConut).toString());
        } else {
            // Dot mode makes the background transparent, and a single page hides both views.
            this.getBackground().setAlpha(0);
            if (allConut == 1) {
                mTipsLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.GONE);
            } else {
                // curPage is 1-based. With 3 pages at page 2, dot index 1 is highlighted, indices
                // 0 to 2 are shown and indices 3 to 7 are hidden. A curPage outside 1 to the array
                // length highlights no dot. Zero pages hide every dot but leave the row visible.
                for (int i = 1; i <= mTipsItems.length; i++) {

                    if (i == curPage) {
                        mTipsItems[i - 1].setImageResource(mTipsDrawableH);
                    } else {
                        mTipsItems[i - 1].setImageResource(mTipsDrawableN);
                    }

                    if (i <= allConut) {
                        mTipsItems[i - 1].setVisibility(View.VISIBLE);
                    } else {
                        mTipsItems[i - 1].setVisibility(View.GONE);
                    }
                }
                mTipsLayout.setVisibility(View.VISIBLE);
                mTextLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 改变背景
     *
     * @param resId
     */
    public void setBackGroud(int resId) {
        // A value of -1 keeps the current background but makes it transparent. Any later
        // setCurrentTip call resets the alpha to 0 or 255.
        if (resId == -1) {
            this.getBackground().setAlpha(0);
        } else {
            this.setBackgroundResource(resId);
        }
    }
}
