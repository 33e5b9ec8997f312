/*
 * Draws a round pad, sized to the smaller padded dimension and placed against the left padding,
 * with four marks and a knob. A touch down inside the circle sets mHeld. From then on each move
 * goes through moveKnob, which keeps the knob within two thirds of the radius and redraws it. Once
 * the finger is more than a sixth of the radius from the centre, moveKnob also turns the offset
 * into one of eight IWindowListener.Direction values for the RudderListener. Up or cancel clears
 * mHeld and reports Unkown_Value once per hold. Size and centre are worked out again from the
 * current size and padding on every draw and touch, so a resize needs no extra handling.
 */
package com.mm.android.direct.intelbrasPad.widget.rudder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.uc.IWindowListener;

/**
 * 云台方向盘: a round pad at the left of the view with a knob that follows the finger. While held
 * it reports one of eight directions; on release the knob goes back to the centre and
 * Direction.Unkown_Value is reported.
 */
public class Rudder extends View {

    public interface RudderListener {
        void onSteeringWheelChanged(int action, IWindowListener.Direction direction);
    }

    private RudderListener mListener;
    private Paint mPadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mKnobX;
    private float mKnobY;
    private boolean mHeld = false;

    public Rudder(Context context) {
        this(context, null);
    }

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadPaint.setColor(0x99404040);
        mKnobPaint.setColor(0xff00a0e9);
        mMarkPaint.setColor(Color.WHITE);
    }

    public void setRudderListener(RudderListener listener) {
        mListener = listener;
    }

    private float getRadius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // e.g. a padded area of 300 by 200 gives radius 100; if the padding is larger than the
        // view, the negative size becomes 0, and ACTION_DOWN then refuses every touch.
        return Math.max(0, Math.min(w, h)) / 2f;
    }

    private float getCenterX() {
        // The pad is centred vertically but sits against the left padding rather than in the
        // middle of the width.
        return getPaddingLeft() + getRadius();
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getRadius();
        float cx = getCenterX();
        float cy = getCenterY();
        canvas.drawCircle(cx, cy, r, mPadPaint);
        // a small mark towards each of the four main directions
        float m = r * 0.08f;
        canvas.drawCircle(cx, cy - r * 0.8f, m, mMarkPaint);
        canvas.drawCircle(cx, cy + r * 0.8f, m, mMarkPaint);
        canvas.drawCircle(cx - r * 0.8f, cy, m, mMarkPaint);
        canvas.drawCircle(cx + r * 0.8f, cy, m, mMarkPaint);
        if (mHeld) {
            canvas.drawCircle(mKnobX, mKnobY, r / 3f, mKnobPaint);
        } else {
            canvas.drawCircle(cx, cy, r / 3f, mKnobPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = getRadius();
        float dx = event.getX() - getCenterX();
        float dy = event.getY() - getCenterY();
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Masking removes the pointer index bits, so a second finger's pointer down and up fall to
        // the default case and do not move the knob.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // touches beside the pad go to the views below
            if (r <= 0 || dist > r) {
                return false;
            }
            mHeld = true;
            setPressed(true);
            // The direction is reported already on the down event, with ACTION_DOWN as the action.
            moveKnob(action, dx, dy, dist, r);
            return true;
        case MotionEvent.ACTION_MOVE:
            // Without a held knob, moves change nothing.
            if (mHeld) {
                moveKnob(action, dx, dy, dist, r);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mHeld) {
                mHeld = false;
                setPressed(false);
                invalidate();
                if (mListener != null) {
                    // The release reports no direction, and mHeld makes sure this happens only
                    // once per hold.
                    mListener.onSteeringWheelChanged(action, IWindowListener.Direction.Unkown_Value);
                }
            }
            return true;
        default:
            return true;
        }
    }

    // The knob stays inside the pad; near the centre no direction is reported yet.
    private void moveKnob(int action, float dx, float dy, double dist, float r) {
        // e.g. r = 90 gives limit 60, so a finger 120 px to the right puts the knob 60 px right of
        // the centre; dist keeps the finger's real distance, so the 15 px dead zone below is
        // measured from the finger, not the knob.
        float limit = r * 2f / 3f;
        if (dist > limit) {
            dx = (float) (dx * limit / dist);
            dy = (float) (dy * limit / dist);
        }
        mKnobX = getCenterX() + dx;
        mKnobY = getCenterY() + dy;
        invalidate();
        // Near the centre nothing is reported, so a down close to the middle waits for the finger
        // to move out; without a listener the knob still moves.
        if (dist < r / 6f || mListener == null) {
            return;
        }
        mListener.onSteeringWheelChanged(action, getDirection(dx, dy));
    }

    // Eight sectors of 45 degrees; screen y grows downwards.
    private static IWindowListener.Direction getDirection(float dx, float dy) {
        // dy is negated so that up gives a positive angle; the result is then put in the range 0
        // to 360.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        // Adding 22.5 centres each 45-degree sector on its direction; e.g. 350 degrees gives 372.5
        // / 45 = 8, and 8 % 8 = 0 is Right, while 100 degrees gives 122.5 / 45 = 2, which is Up.
        int sector = (int) ((angle + 22.5) / 45) % 8;
        switch (sector) {
        case 0:
            return IWindowListener.Direction.Right;
        case 1:
            return IWindowListener.Direction.Right_up;
        case 2:
            return IWindowListener.Direction.Up;
        case 3:
            return IWindowListener.Direction.Left_up;
        case 4:
            return IWindowListener.Direction.Left;
        case 5:
            return IWindowListener.Direction.Left_down;
        case 6:
            return IWindowListener.Direction.Down;
        default:
            return IWindowListener.Direction.Right_down;
        }
    }
}
