/*
 * A SeekBar fixed to a 0–100 range that shows its current value in a popup floating above the
 * thumb while the user drags. It registers itself as its own change listener. When a drag starts
 * it shows the popup, on each progress change it relabels and moves the popup, and when the drag
 * stops it dismisses it. Each of these three callbacks is first forwarded to an optional
 * OnPopSeekBarChangeListener. The popup's size, background, text colour and text size come from
 * the PopSeekBar styleable attributes, which are read once at construction.
 */
package com.mm.android.direct.intelbrasPad.widget.timeBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;

public class PopSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	/**
	 * 根view
	 */
	private View mParentView;
	/**
	 * 刻度view
	 */
	private TextView mTextView;
	/**
	 * 当前刻度显示view
	 */
	private PopupWindow mCurWindow;
	/**
	 * 当前刻度窗体宽度
	 */
	private int mCurWinWidth;
	/**
	 * 当前刻度窗体长度
	 */
	private int mCurWinHeight;
	/**
	 * 当前刻度窗体背景
	 */
	private int mCurWinBackgroundRes;
	/**
	 * 当前刻度字体颜色
	 */
	private int mCurWinTextColor;
	/**
	 * 当前刻度字体大小
	 */
	private float mCurWinTextSize;
	/**
	 * 外部监听事件
	 */
	private OnPopSeekBarChangeListener mListener;
	
	public PopSeekBar(Context context){
		this(context, null);
	}

	public PopSeekBar(Context context, AttributeSet attrs) {
		// Falls back to the platform seekBarStyle default, so a bar inflated without a style still
		// gets the standard seek bar look.
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public PopSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init runs after super, so its setMax(100) overrides any max given in XML attributes.
		init(context, attrs);
	}
	
	/**
	 * 初始化控件属性
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs){
		// Values are read by index 0–4 within the PopSeekBar styleable, so these indices must
		// follow the order of entries in that styleable or the wrong attribute is read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopSeekBar);
		// An unset width or height keeps WRAP_CONTENT (-2) after the cast, which the PopupWindow
		// constructor accepts as a size.
		mCurWinWidth = (int) typedArray.getDimension(0, LayoutParams.WRAP_CONTENT);
		mCurWinHeight = (int) typedArray.getDimension(1, LayoutParams.WRAP_CONTENT);
		mCurWinBackgroundRes = typedArray.getResourceId(2, R.drawable.contrast_softkey_number_bg);
		mCurWinTextColor = typedArray.getColor(4, 0xFFFFFFFF);
		// The default is a plain TextView's size, in pixels, which is why the text size is later
		// applied with COMPLEX_UNIT_PX.
		mCurWinTextSize = typedArray.getDimension(3, new TextView(context).getTextSize());
		typedArray.recycle();
		
		// The popup is anchored to the bar itself until setParentView replaces the anchor.
		mParentView = this;
		
		// 初始化当前刻度窗体
		initCurWindow();
		// 最大刻度 0-100
		setMax(100);
		// Setting another listener through setOnSeekBarChangeListener would replace this one and
		// stop both the popup and the forwarding, so callers should use
		// setOnPopSeekBarChangeListener instead.
		setOnSeekBarChangeListener(this);
		setThumbOffset(0);
	}
	
	/**
	 * 初始化当前刻度窗体
	 */
	private void initCurWindow(){
		// Reads the attribute fields, so it must run after they are loaded in init.
		LinearLayout mContentView = new LinearLayout(getContext());
		mContentView.setBackgroundResource(mCurWinBackgroundRes);
		mContentView.setGravity(Gravity.CENTER);
		mContentView.setPadding(10, 0, 10, 5);
		
		mTextView = new TextView(getContext());
		mTextView.setTextColor(mCurWinTextColor);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurWinTextSize);
		mContentView.addView(mTextView);
		// The window is only created here; it first appears in onStartTrackingTouch.
		mCurWindow = new PopupWindow(mContentView, mCurWinWidth, mCurWinHeight);
	}
	
	public void setParentView(View v){
		// showAtLocation needs this view's window token, so the view must be attached when a drag
		// starts.
		mParentView = v;
	}
	
	public void setOnPopSeekBarChangeListener(OnPopSeekBarChangeListener l){
		mListener = l;
	}
	
	/**
	 * 获取当前刻度窗体定位
	 * @return
	 */
	private int[] getCurWinLocation(){
		// The x position is the bar's screen left, plus progress as a fraction of the bar width,
		// minus half the popup width; y is the bar's top minus the popup height. For a bar at
		// x=100, width 400, progress 25 of 100 and a popup 60 wide: 100 + 25*400/100 - 30 = 170.
		int[] result = new int[2];
		int wWidth = 0;
		int wHeight = 0;
		if(mCurWindow != null){
			wWidth  = mCurWinWidth;
			wHeight = mCurWinHeight;
		}
		int[] selfLoaction = new int[2];
		this.getLocationOnScreen(selfLoaction);
		// Float.valueOf makes progress*width/max a float division, so the fraction is not
		// truncated before scaling.
		result[0] = (int) (selfLoaction[0] + Float.valueOf(this.getProgress()) * this.getWidth() / this.getMax()) - wWidth / 2;
		result[1] = selfLoaction[1] - wHeight;
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The external listener is notified before the popup is moved.
		if(mListener != null){
			mListener.onProgressChanged(seekBar, progress, fromUser);
		}
		if(mCurWindow != null){
			if(mTextView != null) mTextView.setText(""+progress);
			// update only repositions a window that is already showing, so changes made outside a
			// drag move nothing on screen.
			mCurWindow.update(getCurWinLocation()[0], getCurWinLocation()[1], LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(mListener != null){
			mListener.onStartTrackingTouch(seekBar);
		}
		if(mCurWindow != null){
			// NO_GRAVITY makes the coordinates absolute screen positions.
			mCurWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY, getCurWinLocation()[0], getCurWinLocation()[1]);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(mListener != null){
			mListener.onStopTrackingTouch(seekBar);
		}
		if(mCurWindow != null){
			// The window object is kept and reused for the next drag.
			mCurWindow.dismiss();
		}
	}
	
	/**
	 * Mirrors the SeekBar callbacks so callers receive them without displacing the bar's internal
	 * listener.
	 */
	public interface OnPopSeekBarChangeListener{
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(SeekBar seekBar);
		void onStopTrackingTouch(SeekBar seekBar);
	}
}
