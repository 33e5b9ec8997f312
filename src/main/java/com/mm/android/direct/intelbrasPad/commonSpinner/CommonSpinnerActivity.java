/*
 * Shows the passed titles as a single-choice list, checks the passed index when it lies in range,
 * and finishes with RESULT_OK on the first tap. eventId is read once in onCreate and sent back
 * unchanged, so the caller can tell which request this answers.
 */
package com.mm.android.direct.intelbrasPad.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;

import java.util.ArrayList;

/**
 * Single-choice list shown as a dialog, the activity form of push.CommonSpinnerFragment: extras
 * "item_titles", "item_selected_ids" (the checked index) and "eventId". A tap returns "eventId"
 * unchanged and the tapped index as the only entry of "item_selected_ids".
 */
public class CommonSpinnerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_spinner);
        // A missing eventId comes back as 0.
        final int eventId = getIntent().getIntExtra("eventId", 0);
        ArrayList<String> titles = getIntent().getStringArrayListExtra("item_titles");
        ArrayList<Integer> selected = getIntent().getIntegerArrayListExtra("item_selected_ids");
        // A null title list becomes empty, so the adapter and the range check below still work.
        if (titles == null) {
            titles = new ArrayList<String>();
        }

        ListView listView = (ListView) findViewById(R.id.spinner_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, titles));
        // Only the first index counts, and only when it is in range: with 3 titles, [3] or [-1]
        // checks nothing.
        if (selected != null && !selected.isEmpty() && selected.get(0) >= 0 && selected.get(0) < titles.size()) {
            listView.setItemChecked(selected.get(0), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is wrapped in a list because the caller reads "item_selected_ids" as
                // an integer list. Leaving by back instead sets no result, so the caller gets
                // RESULT_CANCELED with no data.
                ArrayList<Integer> chosen = new ArrayList<Integer>();
                chosen.add(position);
                Intent data = new Intent();
                data.putExtra("eventId", eventId);
                data.putIntegerArrayListExtra("item_selected_ids", chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
