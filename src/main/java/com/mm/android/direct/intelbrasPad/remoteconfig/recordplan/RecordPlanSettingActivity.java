/*
 * Loads the plan from the intent into 42 text rows, seven days of six sections, each written as
 * "mask HH:MM:SS-HH:MM:SS". That list goes to the shared schedule adapter for display and
 * per-section editing, and edits come back through onActivityResult keyed by section index. Save
 * parses every row back into the same CFG_RECORD_INFO and sends it through RecordPlanManager.
 * OnSetMotionDetectResult then ends the busy state and, on result 0, returns the plan and closes.
 * Back, as the title button or as the key, leaves without saving.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.recordplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.intelbrasPad.DetectShowActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.buss.recordplan.SetRecordPlanTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits one channel's week of record sections (extras "deviceId", "time" = CFG_RECORD_INFO,
 * "channelNum"): per section its time range and the record types of its mask, 1 regular,
 * 2 motion and 4 alarm. Save writes the plan to the device and, once it is taken, returns it
 * as "time".
 */
public class RecordPlanSettingActivity extends BaseActivity implements SetRecordPlanTask.OnSetRecordPlanResultListener {

    private Device mDevice;
    private int mChannel;
    private CFG_RECORD_INFO mRecordPlan;
    private ArrayList<String> mTimes = new ArrayList<String>();
    private DetectShowActivity.ScheduleAdapter mAdapter;
    /**
     * Set by save and cleared only by the result callback, so a second tap while the device
     * request runs does nothing.
     */
    private boolean mIsProgressing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.record_plan_setting);
        mDevice = DeviceManager.instance().getDeviceByID(getIntent().getIntExtra("deviceId", -1));
        mChannel = getIntent().getIntExtra("channelNum", 0);
        // The plan must arrive with all 7 by 6 sections filled, because the loops below read every
        // one of them.
        mRecordPlan = (CFG_RECORD_INFO) getIntent().getSerializableExtra("time");
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                CFG_TIME_SECTION section = mRecordPlan.stuTimeSection[i][j];
                // Row index is day * 6 + section, the layout save relies on. For example, mask 3
                // from 08:00:00 to 18:00:00 becomes "3 08:00:00-18:00:00". Locale.US keeps the
                // digits ASCII so parseInt can read them back.
                mTimes.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", section.dwRecordMask,
                        section.nBeginHour, section.nBeginMin, section.nBeginSec,
                        section.nEndHour, section.nEndMin, section.nEndSec));
            }
        }

        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_storage_time);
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

        // The adapter gets mTimes itself with 7 as its day count, and save later reads the rows
        // from this same list.
        mAdapter = new DetectShowActivity.ScheduleAdapter(this, mTimes, 7, getString(R.string.remote_recotd_type_normal));
        ((ListView) findViewById(R.id.schedule_list)).setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the index of the edited section.
        if (resultCode == RESULT_OK && data != null) {
            mAdapter.setTime(requestCode, data.getStringExtra("time"));
        }
    }

    private void save() {
        if (mIsProgressing) {
            return;
        }
        // Parses each row back by splitting on the space, the dash and the colons, so a row must
        // keep the exact format built in onCreate. Index 13 writes day 13 / 6 = 2, section 13 % 6
        // = 1.
        for (int i = 0; i < mTimes.size(); i++) {
            String[] parts = mTimes.get(i).split(" ");
            String[] range = parts[1].split("-");
            String[] begin = range[0].split(":");
            String[] end = range[1].split(":");
            CFG_TIME_SECTION section = mRecordPlan.stuTimeSection[i / 6][i % 6];
            section.dwRecordMask = Integer.parseInt(parts[0]);
            section.nBeginHour = Integer.parseInt(begin[0]);
            section.nBeginMin = Integer.parseInt(begin[1]);
            section.nBeginSec = Integer.parseInt(begin[2]);
            section.nEndHour = Integer.parseInt(end[0]);
            section.nEndMin = Integer.parseInt(end[1]);
            section.nEndSec = Integer.parseInt(end[2]);
        }
        // The flag and dialog go up only after every row has been parsed, so a row that fails to
        // parse throws before the busy state is entered.
        mIsProgressing = true;
        showProgressDialog(false, getString(R.string.common_msg_save_cfg));
        RecordPlanManager.instance().setBlindDetectConfig(mDevice, mChannel, mRecordPlan, this);
    }

    @Override
    public void OnSetMotionDetectResult(int result) {
        hindProgressDialog();
        mIsProgressing = false;
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
            Intent data = new Intent();
            // The same plan object, now holding the parsed rows, goes back to the caller as
            // "time".
            data.putExtra("time", mRecordPlan);
            setResult(RESULT_OK, data);
            exit();
        } else {
            showToast(ErrorHelper.getError(20004, this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves through exit, so it gets the same slide-out animation and sets no
        // result, discarding unsaved edits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // The transition is set right after finish so it applies to this activity's close.
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
