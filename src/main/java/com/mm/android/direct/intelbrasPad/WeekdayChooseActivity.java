/*
 * Multi-choice list of the week names. The incoming "usefulDays" indices are ticked, and save
 * returns the ticked row indices in ascending order: rows 0 and 3 ticked give [0, 3]. Back leaves
 * without a result.
 */
package com.mm.android.direct.intelbrasPad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.ArrayList;

/**
 * Picks weekdays, 0 for Sunday to 6 for Saturday. The days chosen come in and go back as the
 * Integer list "usefulDays".
 */
public class WeekdayChooseActivity extends BaseActivity {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.weekday_choose);

        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_weekday);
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
                // Every row is walked, so the list comes out sorted whatever the tick order; with
                // none ticked it is empty, not null.
                ArrayList<Integer> days = new ArrayList<Integer>();
                for (int i = 0; i < mListView.getCount(); i++) {
                    if (mListView.isItemChecked(i)) {
                        days.add(i);
                    }
                }
                Intent data = new Intent();
                data.putIntegerArrayListExtra("usefulDays", days);
                setResult(RESULT_OK, data);
                exit();
            }
        });

        mListView = (ListView) findViewById(R.id.weekday_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The row position doubles as the day number, so the order of the week array decides which
        // number each day gets.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(R.array.week)));
        // This is read after setChoiceMode and setAdapter because setting an adapter clears
        // checked states and setItemChecked needs a choice mode.
        ArrayList<Integer> days = getIntent().getIntegerArrayListExtra("usefulDays");
        if (days != null) {
            for (Integer day : days) {
                mListView.setItemChecked(day, true);
            }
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
