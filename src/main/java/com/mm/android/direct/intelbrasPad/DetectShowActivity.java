/*
 * Edits the schedule list in place. ScheduleAdapter holds the same ArrayList that the save handler
 * returns, so box clicks and range edits change mTimes directly, and save only sends it back. Only
 * box 1 is shown here, labelled with the enable text. Range edits go to DateSettingActivity with
 * the row index as request code, and onActivityResult writes the returned range back while keeping
 * the row's mask. Leaving without saving sets no result.
 */
package com.mm.android.direct.intelbrasPad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.ArrayList;

/**
 * The weekly arming schedule: the extra "time" holds 42 entries, 7 days (Sunday first) of 6
 * sections, each "mask HH:MM:SS-HH:MM:SS", where a mask of 0 leaves the section off. Each row's
 * box turns its section on or off, and tapping its time opens DateSettingActivity; on save the
 * list goes back as "time" in the same form.
 */
public class DetectShowActivity extends BaseActivity {

    private ArrayList<String> mTimes;
    private ScheduleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.detect_show);
        // The adapter edits this list and the save handler returns it; a missing extra leaves it
        // null, and the adapter then shows no rows.
        mTimes = getIntent().getStringArrayListExtra("time");

        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_detect_time);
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
                data.putStringArrayListExtra("time", mTimes);
                setResult(RESULT_OK, data);
                exit();
            }
        });

        // checkBits 1 shows only the first box, so here only bit 1 of each mask can be switched;
        // the other bits stay as they came in.
        mAdapter = new ScheduleAdapter(this, mTimes, 1, getString(R.string.remote_enable));
        ((ListView) findViewById(R.id.schedule_list)).setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the index of the edited section.
        if (resultCode == RESULT_OK && data != null) {
            // setTime keeps the row's mask, replaces only the range and redraws; a cancelled edit
            // leaves the row unchanged.
            mAdapter.setTime(requestCode, data.getStringExtra("time"));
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

    /**
     * Rows for a list of schedule entries "mask HH:MM:SS-HH:MM:SS", 6 per day. The boxes 1, 2
     * and 4 switch those bits of the mask, and only the bits in checkBits are shown (label1 names
     * box 1). Tapping a row's time starts DateSettingActivity from the activity with the row
     * index as request code.
     */
    public static class ScheduleAdapter extends BaseAdapter {
        /**
         * The box at index i switches bit 1 << i, so these ids map to bits 1, 2 and 4 in that
         * order.
         */
        private static final int[] BOX_IDS = {R.id.schedule_check1, R.id.schedule_check2, R.id.schedule_check4};

        private final BaseActivity mActivity;
        private final ArrayList<String> mTimes;
        private final int mCheckBits;
        private final String mLabel1;
        private final String[] mDays;

        public ScheduleAdapter(BaseActivity activity, ArrayList<String> times, int checkBits, String label1) {
            mActivity = activity;
            mTimes = times;
            mCheckBits = checkBits;
            mLabel1 = label1;
            // Short day names are indexed by position / 6, so with 42 entries row 41 reads name 6.
            mDays = activity.getResources().getStringArray(R.array.week_short);
        }

        public void setTime(int index, String time) {
            // The entry is rebuilt as "mask range": "1 08:00:00-12:00:00" given
            // "09:00:00-17:00:00" becomes "1 09:00:00-17:00:00".
            mTimes.set(index, getMask(index) + " " + time);
            notifyDataSetChanged();
        }

        private int getMask(int index) {
            // The mask is the text before the first space; parseInt throws NumberFormatException
            // on an entry that does not start with a number.
            return Integer.parseInt(mTimes.get(index).split(" ")[0]);
        }

        private String getRange(int index) {
            return mTimes.get(index).split(" ")[1];
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return mTimes == null ? 0 : mTimes.size();
        }

        @Override
        public String getItem(int position) {
            return mTimes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.schedule_item, parent, false);
                ((CheckBox) convertView.findViewById(R.id.schedule_check1)).setText(mLabel1);
            }
            TextView time = (TextView) convertView.findViewById(R.id.schedule_time);
            // Row text is the day, the section number 1..6 and the range: position 8 shows the
            // second day name, section 3.
            time.setText(mDays[position / 6] + " " + (position % 6 + 1) + "   " + getRange(position));
            // Listeners are set on every bind, not only on inflate, because a recycled row must
            // act on its new position.
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DateSettingActivity.class);
                    intent.putExtra("time", getRange(position));
                    // The request code is the row index, so onActivityResult knows which entry to
                    // update.
                    mActivity.startActivityForResult(intent, position);
                    mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                }
            });
            int mask = getMask(position);
            for (int i = 0; i < BOX_IDS.length; i++) {
                final int bit = 1 << i;
                CheckBox box = (CheckBox) convertView.findViewById(BOX_IDS[i]);
                box.setVisibility((mCheckBits & bit) != 0 ? View.VISIBLE : View.GONE);
                // The check state is set from the mask on every bind, so a recycled row does not
                // keep a previous row's state.
                box.setChecked((mask & bit) != 0);
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mask is read again from the list instead of reusing the bound value,
                        // so clicks on several boxes of one row combine. With mask 1, ticking box
                        // 2 gives 3, and then unticking box 1 gives 2. No redraw follows because
                        // the box already shows its new state.
                        int newMask = ((CheckBox) v).isChecked() ? getMask(position) | bit : getMask(position) & ~bit;
                        mTimes.set(position, newMask + " " + getRange(position));
                    }
                });
            }
            return convertView;
        }
    }
}
