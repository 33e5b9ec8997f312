/*
 * A live-preview picture-adjustment panel that inflates four PopSeekBar sliders and a reset image,
 * then relays their input to two caller-supplied callbacks. Touch events on any control go first
 * to onTouch, which locks the other four controls while a finger is down and unlocks them on
 * release or cancel, so only one adjustment runs at a time. When a drag ends, onStopTrackingTouch
 * maps the slider's view id to a TYPE_ constant and hands it, with the slider, to
 * OnSeekChangeListener. Tapping the reset image calls OnResetListener. Callers push current values
 * back in through setCurState.
 */
package com.mm.android.direct.intelbrasPad.widget.contrast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.widget.timeBar.PopSeekBar;

public class Contrast extends RelativeLayout implements View.OnTouchListener, PopSeekBar.OnPopSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Type codes passed to OnSeekChangeListener.onStopTrackingTouch to say which slider was
     * released; the value is chosen from the slider's view id.
     */
    public static final int TYPE_BRIGHTNESS = 1;
    public static final int TYPE_CONTRAST = 2;
    public static final int TYPE_HUE = 3;
    public static final int TYPE_STAURATION = 4;
    /**
     * The five controls are all looked up once in the constructor and keep the identity of the
     * inflated layout for the life of the panel.
     */
    private PopSeekBar mBrightnessSeekBar;
    private PopSeekBar mContrastSeekBar;
    private PopSeekBar mChromaSeekBar;
    private PopSeekBar mSaturationSeekBar;
    private ImageView mResetView;
    /**
     * Both listeners may be null; every callback checks before calling, so events are dropped
     * until a listener is set.
     */
    private OnSeekChangeListener mSeekChangeListener;
    private OnResetListener mResetListener;

    public Contrast(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this with attachToRoot lets the layout's children become children of this
        // RelativeLayout, which is why findViewById on this finds them right after.
        LayoutInflater.from(context).inflate(R.layout.livepreview_contrast_layout, this);

        mBrightnessSeekBar = (PopSeekBar) findViewById(R.id.livepreview_brightness_slider);
        mContrastSeekBar = (PopSeekBar) findViewById(R.id.livepreview_contrast_slider);
        mChromaSeekBar = (PopSeekBar) findViewById(R.id.livepreview_hue_slider);
        mSaturationSeekBar = (PopSeekBar) findViewById(R.id.livepreview_saturation_slider);
        mResetView = (ImageView) findViewById(R.id.livepreview_reset_btn);

        // Each control shares this one touch listener; onTouch uses the touched view's id to
        // decide which other controls to disable.
        mBrightnessSeekBar.setOnTouchListener(this);
        mContrastSeekBar.setOnTouchListener(this);
        mChromaSeekBar.setOnTouchListener(this);
        mSaturationSeekBar.setOnTouchListener(this);
        mResetView.setOnTouchListener(this);
        mBrightnessSeekBar.setOnPopSeekBarChangeListener(this);
        mContrastSeekBar.setOnPopSeekBarChangeListener(this);
        mChromaSeekBar.setOnPopSeekBarChangeListener(this);
        mSaturationSeekBar.setOnPopSeekBarChangeListener(this);
        mResetView.setOnClickListener(this);
    }

    /**
     * Passes the same view to each slider's own setParentView; any slider not found in the layout
     * is skipped instead of throwing.
     */
    public void setParentView(View view) {
        if (mBrightnessSeekBar != null) {
            mBrightnessSeekBar.setParentView(view);
        }
        if (mContrastSeekBar != null) {
            mContrastSeekBar.setParentView(view);
        }
        if (mChromaSeekBar != null) {
            mChromaSeekBar.setParentView(view);
        }
        if (mSaturationSeekBar != null) {
            mSaturationSeekBar.setParentView(view);
        }
    }

    public void setOnSeekChangeListener(OnSeekChangeListener l) {
        mSeekChangeListener = l;
    }

    public void setOnResetListener(OnResetListener l) {
        mResetListener = l;
    }

    /**
     * Values go straight to setProgress with no range check or type mapping, so argument order
     * must be brightness, contrast, hue, saturation to match the sliders.
     */
    public void setCurState(int brightness, int contrast, int hue, int stauration) {
        mBrightnessSeekBar.setProgress(brightness);
        mContrastSeekBar.setProgress(contrast);
        mChromaSeekBar.setProgress(hue);
        mSaturationSeekBar.setProgress(stauration);
    }

    /**
     * Disables or re-enables every control except v: down true disables, false re-enables. For
     * example, pressing the hue slider turns off brightness, contrast, saturation and reset until
     * the finger lifts; a view id not in the switch changes nothing.
     */
    private void setViewEnable(View v, boolean down) {
        switch (v.getId()) {
            case R.id.livepreview_brightness_slider:
                mContrastSeekBar.setEnabled(!down);
                mChromaSeekBar.setEnabled(!down);
                mSaturationSeekBar.setEnabled(!down);
                mResetView.setEnabled(!down);
                break;
            case R.id.livepreview_contrast_slider:
                mBrightnessSeekBar.setEnabled(!down);
                mChromaSeekBar.setEnabled(!down);
                mSaturationSeekBar.setEnabled(!down);
                mResetView.setEnabled(!down);
                break;
            case R.id.livepreview_hue_slider:
                mBrightnessSeekBar.setEnabled(!down);
                mContrastSeekBar.setEnabled(!down);
                mSaturationSeekBar.setEnabled(!down);
                mResetView.setEnabled(!down);
                break;
            case R.id.livepreview_saturation_slider:
                mBrightnessSeekBar.setEnabled(!down);
                mContrastSeekBar.setEnabled(!down);
                mChromaSeekBar.setEnabled(!down);
                mResetView.setEnabled(!down);
                break;
            case R.id.livepreview_reset_btn:
                mBrightnessSeekBar.setEnabled(!down);
                mContrastSeekBar.setEnabled(!down);
                mChromaSeekBar.setEnabled(!down);
                mSaturationSeekBar.setEnabled(!down);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking off the pointer index leaves just the action code; ACTION_CANCEL shares the UP
        // branch so a cancelled drag still re-enables the other controls.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setViewEnable(v, true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setViewEnable(v, false);
                break;
        }
        // Returning false leaves the event unconsumed, so the slider still moves and the reset
        // image still receives its click after this lock/unlock step.
        return false;
    }

    /**
     * Progress changes during a drag are not forwarded; the listener learns the value only from
     * the SeekBar passed on stop.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mSeekChangeListener != null) {
            // Stays 0 if the id matches none of the four sliders, and the listener is still called
            // with that 0.
            int type = 0;
            switch (seekBar.getId()) {
                case R.id.livepreview_brightness_slider:
                    type = TYPE_BRIGHTNESS;
                    break;
                case R.id.livepreview_contrast_slider:
                    type = TYPE_CONTRAST;
                    break;
                case R.id.livepreview_hue_slider:
                    type = TYPE_HUE;
                    break;
                case R.id.livepreview_saturation_slider:
                    type = TYPE_STAURATION;
                    break;
            }
            // The SeekBar itself is passed so the listener can read its final progress.
            mSeekChangeListener.onStopTrackingTouch(type, seekBar);
        }
    }

    @Override
    public void onClick(View v) {
        if (mResetListener != null) {
            // Only the reset image's id triggers onReset; any other clicked view is ignored.
            switch (v.getId()) {
                case R.id.livepreview_reset_btn:
                    mResetListener.onReset();
                    break;
            }
        }
    }

    /**
     * Only onStopTrackingTouch is called from this panel; the other two methods receive no calls
     * from the code here.
     */
    public interface OnSeekChangeListener {
        public void onProgressChanged(int type, SeekBar seekBar, int progress, boolean formUser);

        public void onStartTrackingTouch(int type, SeekBar seekBar);

        public void onStopTrackingTouch(int type, SeekBar seekBar);
    }

    public interface OnResetListener {
        public void onReset();
    }
}
