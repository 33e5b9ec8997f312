/*
 * Lets the user tick channels from the "channelNames" extra and returns their indices. In single
 * mode (type 100) the list uses single choice, the save button is hidden, and one tap returns that
 * position as "channelNum" and closes the screen. In any other mode ticks pile up and only the
 * save button returns them, in ascending order, as the int array "usefulChannel". Back, the back
 * key and both returns all leave through exit, which plays the slide-back animation; leaving
 * without saving sets no result.
 */
package com.mm.android.direct.intelbrasPad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

/**
 * Channel picker. Extra "type" 100 picks one channel and returns its index as "channelNum" at
 * once; any other type picks several and returns the indices as "usefulChannel" on save.
 * "usefulChannel" in the intent marks the channels already chosen.
 */
public class ChannelChooseActivity extends BaseActivity {

    private static final int SINGLE = 100;

    private ListView mListView;
    private boolean mIsSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.channel_choose);
        // Any type other than 100 selects multiple choice, including a missing extra, which reads
        // as -1.
        mIsSingle = getIntent().getIntExtra("type", -1) == SINGLE;
        String[] channelNames = getIntent().getStringArrayExtra("channelNames");
        // A missing name list becomes empty, so the adapter and the range check below still work
        // and the screen shows no rows.
        if (channelNames == null) {
            channelNames = new String[0];
        }
        int[] chosen = getIntent().getIntArrayExtra("usefulChannel");

        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_chn_chose);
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
        // INVISIBLE rather than GONE keeps the button's space in the title bar, so the layout is
        // the same in both modes.
        save.setVisibility(mIsSingle ? View.INVISIBLE : View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnChosen();
            }
        });

        mListView = (ListView) findViewById(R.id.channel_list);
        mListView.setChoiceMode(mIsSingle ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String>(this, mIsSingle ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, channelNames));
        // This runs after setChoiceMode and setAdapter because ListView clears its checked states
        // when an adapter is set, and with no choice mode setItemChecked has no effect. Indices
        // outside 0..names-1 are skipped: {0, 5} with 4 names checks only row 0.
        if (chosen != null) {
            for (int index : chosen) {
                if (index >= 0 && index < channelNames.length) {
                    mListView.setItemChecked(index, true);
                }
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple mode a tap only toggles the check state, which ListView keeps
                // itself, and nothing is returned until save.
                if (mIsSingle) {
                    Intent data = new Intent();
                    data.putExtra("channelNum", position);
                    setResult(RESULT_OK, data);
                    exit();
                }
            }
        });
    }

    /**
     * Makes two passes over the check states. The first counts, so the array is sized exactly, and
     * the second fills it, so indices come out ascending: rows 1 and 3 checked among 5 give {1,
     * 3}. With nothing checked an empty array is returned, not null.
     */
    private void returnChosen() {
        int count = 0;
        for (int i = 0; i < mListView.getCount(); i++) {
            if (mListView.isItemChecked(i)) {
                count++;
            }
        }
        int[] chosen = new int[count];
        count = 0;
        for (int i = 0; i < mListView.getCount(); i++) {
            if (mListView.isItemChecked(i)) {
                chosen[count++] = i;
            }
        }
        Intent data = new Intent();
        data.putExtra("usefulChannel", chosen);
        setResult(RESULT_OK, data);
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * overridePendingTransition comes right after finish so the slide-back animation replaces the
     * default closing transition.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
