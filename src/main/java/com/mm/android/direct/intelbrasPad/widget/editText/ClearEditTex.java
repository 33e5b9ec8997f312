/*
 * An EditText with a clear button painted straight onto the canvas. The constructor widens the
 * right padding by the button size, so text never runs under the button. Focus changes and text
 * changes both go to updateClear, which keeps mShowClear current and redraws only when it flips.
 * onDraw and onTouchEvent both use getButtonRect, so the drawn circle and the tap target stay in
 * the same place. The view registers itself as its own focus listener, so outside code must use
 * setOnFocusChangeEXListener, because setOnFocusChangeListener would replace this view's handler.
 */
package com.mm.android.direct.intelbrasPad.widget.editText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: an EditText that shows a round clear button at its right end while it has
 * focus and text; tapping the button empties it. Focus changes are also passed to an
 * OnFocusChangeEXListener.
 */
public class ClearEditTex extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface OnFocusChangeEXListener {
        void onFocusChangeEX(View v, boolean hasFocus);
    }

    private OnFocusChangeEXListener mFocusListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mButtonSize;
    /**
     * Remembers whether the button is showing, so invalidate runs only when that changes.
     */
    private boolean mShowClear = false;

    public ClearEditTex(Context context) {
        this(context, null);
    }

    public ClearEditTex(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditTex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 20 dp in pixels; e.g. 40 px at density 2.0.
        mButtonSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        // The padding is widened only once, here; getButtonRect subtracts mButtonSize again to
        // find the right padding that was set before.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + mButtonSize, getPaddingBottom());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setOnFocusChangeEXListener(OnFocusChangeEXListener listener) {
        mFocusListener = listener;
    }

    private void updateClear() {
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        if (show != mShowClear) {
            mShowClear = show;
            invalidate();
        }
    }

    // The button's area: a square at the right end, inside the right padding.
    private Rect getButtonRect() {
        // e.g. width 400 and a right padding of 10 widened to 50: right = 400 - (50 - 40) = 390,
        // so the button spans x 350 to 390.
        int right = getWidth() - (getPaddingRight() - mButtonSize);
        int top = (getHeight() - mButtonSize) / 2;
        return new Rect(right - mButtonSize, top, right, top + mButtonSize);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClear();
        if (mFocusListener != null) {
            mFocusListener.onFocusChangeEX(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClear();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP clears, so down and move events still reach EditText for cursor
        // placement; only x is tested, so a tap anywhere in the button's column clears the text.
        if (mShowClear && event.getAction() == MotionEvent.ACTION_UP) {
            Rect r = getButtonRect();
            if (event.getX() >= r.left && event.getX() <= r.right) {
                // setText triggers onTextChanged, which hides the button again.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowClear) {
            return;
        }
        Rect r = getButtonRect();
        // getButtonRect is in view coordinates while the canvas is shifted by the scroll, so this
        // offset keeps the button fixed when long text scrolls.
        r.offset(getScrollX(), getScrollY());
        float cx = r.exactCenterX();
        float cy = r.exactCenterY();
        float radius = mButtonSize / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(radius / 4);
        // The arms of the cross reach radius / 2.5 from the centre; e.g. a 40 px button has radius
        // 20, arms of plus or minus 8, and a stroke width of 5.
        float d = radius / 2.5f;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mPaint);
    }
}
