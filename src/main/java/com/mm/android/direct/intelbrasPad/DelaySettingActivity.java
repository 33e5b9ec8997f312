/*
 * Shows min..max on a cyclic wheel that starts at the current value, and returns the value under
 * the wheel as "delay" on save. The defaults are min 0, max = min and delay = min, so with no
 * extras the wheel holds a single 0. DelayAdapter maps wheel positions to values by rotation, so
 * position 0 shows the incoming value. The save handler turns the wheel's current item back into a
 * value through the same getValue.
 */
package com.mm.android.direct.intelbrasPad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.wheel.WheelAdapter;
import com.mm.android.direct.intelbrasPad.widget.wheel.WheelView;

/**
 * Number picker for a delay, a dejitter time or a sensitivity: extras "delay" (the current
 * value), "min", "max" and "configTitle"; on save the chosen value goes back as "delay".
 */
public class DelaySettingActivity extends BaseActivity {

    private WheelView mWheelView;
    private DelayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.delay_setting);
        int min = getIntent().getIntExtra("min", 0);
        int max = getIntent().getIntExtra("max", min);
        int delay = getIntent().getIntExtra("delay", min);

        ((TextView) findViewById(R.id.title_center)).setText(getIntent().getStringExtra("configTitle"));
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ImageView save = (ImageView) findViewById(R.id.title_right_image);
        save.setBackgroundResource(R.drawable.title_save_btn);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The current item is an index relative to the rotated start, so it must go
                // through getValue rather than be sent as is.
                data.putExtra("delay", mAdapter.getValue(mWheelView.getCurrentItem()));
                setResult(RESULT_OK, data);
                exit();
            }
        });

        mAdapter = new DelayAdapter(min, max, delay);
        mWheelView = (WheelView) findViewById(R.id.delay_wheel);
        mWheelView.setAdapter(mAdapter);
        // The wheel must be cyclic, or values below the starting value could not be reached, since
        // they sit at the end of the rotated list.
        mWheelView.setCyclic(true);
    }

    /**
     * The numbers min..max, turned so that item 0 is the current value (a value out of range
     * starts at min); the wheel is cyclic, so turning back from item 0 reaches the value below.
     */
    static class DelayAdapter implements WheelAdapter {
        private final int mMin;
        private final int mCount;
        private final int mStart;

        DelayAdapter(int min, int max, int current) {
            mMin = min;
            // There is at least one item, so a max below min still gives one item showing min, and
            // the modulo in getValue never divides by zero.
            mCount = Math.max(1, max - min + 1);
            // This is the offset of the current value in the range: min 1, max 10 and current 4
            // give 3.
            mStart = (current < min || current > max) ? 0 : current - min;
        }

        int getValue(int index) {
            // Rotates the index by the start and wraps around. With min 1, count 10 and start 3,
            // index 0 gives 4, index 6 gives 10, and index 7 wraps to 1.
            return mMin + (mStart + index) % mCount;
        }

        @Override
        public String getItem(int index) {
            // Only indices 0..count-1 map to a value; any other index gets null.
            return (index >= 0 && index < mCount) ? String.valueOf(getValue(index)) : null;
        }

        @Override
        public int getItemsCount() {
            return mCount;
        }

        @Override
        public int getMaximumLength() {
            // Gives the width in characters of the longer of the lowest and highest value: min -5
            // with max 10 gives 2 for both "-5" and "10".
            return Math.max(String.valueOf(mMin).length(), String.valueOf(mMin + mCount - 1).length());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
