/*
 * Shows the begin and end of a time range in two text fields and returns them joined by "-" once
 * both pass toSeconds and the begin is not after the end. A missing extra, or one without "-",
 * prefills 00:00:00 and 24:00:00. The saved text is the trimmed field text rather than a
 * reformatted value, so it keeps exactly what was typed. On a bad range a toast shows and the
 * screen stays open.
 */
package com.mm.android.direct.intelbrasPad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

/**
 * Edits one time range. The extra "time" holds "HH:MM:SS-HH:MM:SS" (or "" for none, shown as
 * the whole day), and the same form goes back as "time" on save. 24:00:00 stands for the end of
 * the day.
 */
public class DateSettingActivity extends BaseActivity {

    private EditText mBeginText;
    private EditText mEndText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.date_setting);

        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_time);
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
                save();
            }
        });

        mBeginText = (EditText) findViewById(R.id.begin_time_text);
        mEndText = (EditText) findViewById(R.id.end_time_text);
        String time = getIntent().getStringExtra("time");
        // The times themselves contain no "-", so "08:00:00-12:00:00" splits into {"08:00:00",
        // "12:00:00"}.
        String[] times = (time == null || !time.contains("-")) ? new String[] {"00:00:00", "24:00:00"} : time.split("-");
        mBeginText.setText(times[0]);
        mEndText.setText(times[1]);
    }

    private void save() {
        int begin = toSeconds(mBeginText.getText().toString().trim());
        int end = toSeconds(mEndText.getText().toString().trim());
        // Equal begin and end pass, so 10:00:00-10:00:00 is accepted; a -1 from either field
        // rejects the range.
        if (begin < 0 || end < 0 || begin > end) {
            showToast(R.string.remote_time_invalid);
            return;
        }
        Intent data = new Intent();
        data.putExtra("time", mBeginText.getText().toString().trim() + "-" + mEndText.getText().toString().trim());
        setResult(RESULT_OK, data);
        exit();
    }

    /**
     * Seconds since midnight of "HH:MM:SS" with two digits each, up to 24:00:00; -1 for any
     * other text.
     */
    static int toSeconds(String time) {
        // Exactly two digits per part are required. "8:00:00" or "08:00" returns -1 before any
        // parsing, and the pieces handed to parseInt are always plain digits.
        if (!time.matches("\\d\\d:\\d\\d:\\d\\d")) {
            return -1;
        }
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        int second = Integer.parseInt(parts[2]);
        int total = hour * 3600 + minute * 60 + second;
        // The hour has no check of its own; the total limit covers it. 24:00:00 gives 86400 and
        // passes, while 24:00:01 (86401) and 25:00:00 (90000) fail. Without the minute check, 60
        // minutes would roll into the next hour unnoticed.
        if (minute > 59 || second > 59 || total > 24 * 3600) {
            return -1;
        }
        return total;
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
