/*
 * Shows the weekly recording schedule for one channel of a device, lets the user pick another
 * channel, and opens an editor for the shown plan. The first plan arrives in the launching intent.
 * Choosing a channel starts an asynchronous fetch, and its callback installs the new plan and
 * channel index. The editor sends an edited plan back through onActivityResult. refreshUI turns
 * the plan's 7-by-6 grid of time sections into a map keyed by weekday for RecordScheduleView, and
 * mCurrentChannelId picks both the channel label and the channel passed to the editor and chooser.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.intelbrasPad.ChannelChooseActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.remoteconfig.common.SetTime;
import com.mm.android.direct.intelbrasPad.remoteconfig.common.Time;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordPlanConfigActivity extends BaseActivity implements GetRecordPlanTask.OnGetRecordPlanResultListener {
    
    /**
     * Request code for the channel chooser, also sent as its "type" extra; the editor is started
     * with 0, so results with other codes are read as edited plans.
     */
    private static final int CHANNEL_REQUEST = 100;    

    private TextView mChannelNumTextView;
    private RecordScheduleView mRecordScheduleView;
    private RelativeLayout mChannelNumLayout;

    private Device mDevice;
    private String[] mChannelNames;
    private int mCurrentChannelId;
    /**
     * Channel asked for by the fetch in flight; it is copied to mCurrentChannelId only when the
     * fetch succeeds.
     */
    private int mPendingChannelId;
    private CFG_RECORD_INFO mRecordPlan;
    /**
     * Rebuilt on every refresh; LinkedHashMap keeps the weekdays in the order they are inserted,
     * Monday-to-Sunday as the label array gives them.
     */
    private Map<String, List<RecordTime>> mTimeMap;
    /**
     * Number of channel names; when it is 1 there is nothing to choose, so refreshUI hides the
     * chooser row.
     */
    private int mChannelSize;
    private ProgressDialog mProgressDialog;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.record_plan_config);
        
        initUIView();
        initData();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
    }
    
    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with RESULT_CANCELED fall through both branches and leave the plan and channel
        // unchanged.
        if (requestCode == CHANNEL_REQUEST && resultCode == RESULT_OK) {
            onChannelChanged(data.getIntExtra("channelNum", 0));
        } else if(resultCode == RESULT_OK){
            onPlanChanged((CFG_RECORD_INFO)data.getSerializableExtra(("time")));
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDealed = false;
        // Back goes through exit() so the progress dialog is dismissed before finishing, and
        // returning true stops the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            isDealed = true;
            exit();
        } else {
            isDealed = super.onKeyDown(keyCode, event);
        }
        return isDealed;
    }

    /** {@inheritDoc} */
    @Override
    public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO recordInfo) {
        // Zero means success; on failure the old plan and channel stay, and the refresh still runs
        // so the label keeps matching the plan on screen.
        if (result == 0) {
            mRecordPlan = recordInfo;
            mCurrentChannelId = mPendingChannelId;
        } else {
            showToast(ErrorHelper.getError(20003, this));
        }
        hindProgressDialog();
        refreshUI();
    }

    private void onChannelChanged(int channelNum) {
        showProgressDialog(false, getString(R.string.common_msg_get_cfg));
        // The index is updated only when the reply succeeds, so the channel label matches the
        // plan shown.
        mPendingChannelId = channelNum;
        RecordPlanModule.instance().getRecordPlanAsync(mDevice, channelNum, this);
    }
    
    private void onPlanChanged(CFG_RECORD_INFO plan) {
        mRecordPlan = plan;
        refreshUI();
    }

    private void onPlanEditClick() {
        // Nothing to edit until a plan has been loaded, either from the intent or from a fetch.
        if (mRecordPlan == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, RecordPlanSettingActivity.class);
        intent.putExtra("deviceId", mDevice.getId());
        intent.putExtra("time", mRecordPlan);
        intent.putExtra("channelNum", mCurrentChannelId);
        // Request code 0 sends the editor's result to the plan branch of onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    private void onChannelClick() {
        Intent intent = new Intent();
        intent.putExtra("type", CHANNEL_REQUEST);
        intent.putExtra("channelNames", mChannelNames);
        // The chooser gets the current channel as the single entry of "usefulChannel".
        intent.putExtra("usefulChannel", new int[] { mCurrentChannelId });
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, CHANNEL_REQUEST);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    private void initUIView() {
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.remote_type_storage_time);

        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        ImageView modify = (ImageView) findViewById(R.id.title_right_image);
        modify.setVisibility(View.VISIBLE);
        modify.setBackgroundResource(R.drawable.title_btn_modify);
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlanEditClick();
            }
        });

        mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        mChannelNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChannelClick();
            }
        });
        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mRecordScheduleView = (RecordScheduleView) findViewById(R.id.record_plan_view);
    }

    private void initData() {
        // Falls back to -1 when the launching intent carries no device id.
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
        mChannelSize = mChannelNames.length;
        mCurrentChannelId = 0;
        // May be null; refreshUI then only sets the channel label and the edit button does
        // nothing.
        mRecordPlan = (CFG_RECORD_INFO) getIntent().getSerializableExtra("recordPlan");
        refreshUI();
    }

    // Each bit of the record mask selects which record type uses this time section
    private RecordTime getTimeByStr(CFG_TIME_SECTION section) {
        
        // The same SetTime is shared by every record type whose bit is set, e.g. a mask of 5 (4
        // and 1) gives alarm and motion this span and leaves temp null.
        SetTime timeChecked = new SetTime(new Time(section.nBeginHour, section.nBeginMin, section.nBeginSec), new Time(
                        section.nEndHour, section.nEndMin, section.nEndSec));
        SetTime alarmChecked = (section.dwRecordMask & 4) == 4 ? timeChecked : null;
        SetTime motionChecked = (section.dwRecordMask & 1) == 1 ? timeChecked : null;
        SetTime tempChecked = (section.dwRecordMask & 2) == 2 ? timeChecked : null;

        return new RecordTime(alarmChecked, motionChecked, tempChecked);
    }

    private void refreshUI(){
        // mCurrentChannelId must be a valid index into mChannelNames, so an empty channel list
        // fails here.
        mChannelNumTextView.setText(mChannelNames[mCurrentChannelId]);
        if (mRecordPlan == null) {
            return;
        }
       
        String[] title = getResources().getStringArray(R.array.week_short);

        mTimeMap = new LinkedHashMap<String, List<RecordTime>>();
        
        // Row i of stuTimeSection is day i and is keyed by the i-th week_short label, so that
        // array needs at least 7 entries; each day holds 6 sections.
        for (int i = 0; i < 7; i++) {
            List<RecordTime> times = new ArrayList<RecordTime>();
            for (int j = 0; j < 6; j++) {
                RecordTime one = getTimeByStr(mRecordPlan.stuTimeSection[i][j]);
                if (one != null) {
                    times.add(one);
                }
            }
            mTimeMap.put(title[i], times);
        }
        mRecordScheduleView.setTimes(mTimeMap);
        // The row is only ever hidden here; mChannelSize is fixed after initData, so it never
        // needs to reappear.
        if(mChannelSize == 1){
            mChannelNumLayout.setVisibility(View.GONE);
        }
    }
    
    private void clear() {
        dismissDialog();
    }

    private void exit() {
        clear();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog was showing, so a dialog that is not showing
        // keeps its reference.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
