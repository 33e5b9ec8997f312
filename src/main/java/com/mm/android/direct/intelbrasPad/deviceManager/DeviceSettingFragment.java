/*
 * Shows the settings menu for one stored device and routes each entry to its screen in the
 * right_fragment container. The device comes from the "deviceId" argument. Edit and remote config
 * open at once, while alarm output, hard disk and channel setup first run a LoginTask that carries
 * the clicked view id as its request id. onLoginResultListener passes that id to onLoginSuccess,
 * which either starts a query task whose callback checks the data or goes straight to the channel
 * list; jump then builds the target fragment and hides the progress dialog shown by login. Each
 * async callback hides the dialog and stops if the fragment is no longer visible.
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.alarmOut.AlarmOutFragment;
import com.mm.android.direct.intelbrasPad.alarmOut.task.QueryAlarmOutStateTask;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.channelConfig.ChannelConfigChannelListFragment;
import com.mm.android.direct.intelbrasPad.db.AlarmChannel;
import com.mm.android.direct.intelbrasPad.db.AlarmChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.diskInfo.DeviceDiskInfoListFragment;
import com.mm.android.direct.intelbrasPad.diskInfo.task.QueryDiskInfoTask;
import com.mm.android.direct.intelbrasPad.login.task.LoginTask;
import com.mm.android.direct.intelbrasPad.remoteconfig.PadConfigListFragment;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;

import java.io.Serializable;
import java.util.List;

/**
 * Device settings interface Based on the select UI jump to the corresponding business interface
 * 
 */
public class DeviceSettingFragment extends BaseFragment implements View.OnClickListener,
    LoginTask.OnLoginResultListener, QueryAlarmOutStateTask.OnQueryAlarmOutStateListener,
    QueryDiskInfoTask.OnQueryDiskInfoListener {

    /**
     * Device instance
     */
    private Device mDevice;

    /**
     * Edit device UI
     */
    private View mDeviceEditLayout;

    /**
     * Alarm output UI
     */
    private View mAlarmOutLayout;

    /**
     * Storage management UI
     */
    private View mHDDLayout;

    /**
     * Channel Setup UI
     */
    private View mChannelSettingLayout;

    /**
     * Root view of the fragment
     */
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.device_setting_fragment_layout, container, false);
        initDate();
        initViewElement(mRootView);

        return mRootView;
    }

    private void initDate() {
        final Bundle bundle = getArguments();
        // getArguments must be non-null here. A missing id gives -1; if no device matches, mDevice
        // stays null and initViewElement returns before any listener is set, so the menu does
        // nothing.
        final int deviceId = bundle.getInt("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
    }

    /**
     * Initial UI elements
     * 
     * @param view
     */
    private void initViewElement(View view) {
        if (mDevice == null) {
            return;
        }

        // Initial title
        initTitle(view);

        // Initial entry
        mDeviceEditLayout = view.findViewById(R.id.devicemanager_editdevice_layout);
        mAlarmOutLayout = view.findViewById(R.id.devicemanager_alarmcontrol_layout);
        mHDDLayout = view.findViewById(R.id.devicemanager_hdd_layout);
        mChannelSettingLayout = view.findViewById(R.id.devicemanager_videostream_layout);
        // Set the event listener
        mDeviceEditLayout.setOnClickListener(this);
        mAlarmOutLayout.setOnClickListener(this);
        mHDDLayout.setOnClickListener(this);
        mChannelSettingLayout.setOnClickListener(this);
        view.findViewById(R.id.devicemanager_remoteconfig_layout).setOnClickListener(this);
    }

    /**
     * Initial title
     * 
     * @param view
     */
    private void initTitle(View view) {
        View titleView = view.findViewById(R.id.title_layout);
        DeviceManagerTitle title = new DeviceManagerTitle(titleView);
        title.setTitleText(this.mDevice.getDeviceName());
        // The back arrow is hidden; the delete icon on the right raises event 7 on the activity.
        title.setLeftVisibility(View.INVISIBLE);

        // Delete the icon
        title.setRightIcon(R.drawable.common_title_delete);
        title.setRightVisibility(View.VISIBLE);
        title.setRightListener(new TitleClickListener() {

            public void onClick(View v) {
                // Delete device
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", mDevice.getId());
                sendToActivity(7, null, R.id.main_fragment);
            }
        });

    }

    /**
     * Switch the the right page
     * 
     * @param fragment
     */
    private void switchContent(Fragment fragment) {
        // Replaces right_fragment and adds the change to the back stack, so Back returns to this
        // menu. commitAllowingStateLoss lets it run after state is saved, though the change can
        // then be lost on restore.
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Jump to editor fragment
     */
    private void goToDeviceEdit() {
        // Every screen opened from this menu receives the device through the same "deviceId"
        // argument key.
        Fragment fragment = new DeviceEditFragment();

        Bundle bundle = new Bundle();
        bundle.putString("editType", "update");
        bundle.putInt("deviceId", mDevice.getId());
        bundle.putInt("titleTheme", 0);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    /**
     * Equipment login behavior
     * 
     */
    private void login(int requestID) {
        // Establish connection
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // The clicked view id travels as requestID and comes back in onLoginResultListener, which
        // is how the follow-up step is chosen. The progress dialog stays up across both the login
        // and any query.
        LoginTask task = new LoginTask(mDevice.getId(), true, requestID, this);
        task.execute();
    }

    /**
     * Switch to select the appropriate interface according to the menu id
     */
    private void jump(int id, Bundle bundle) {
        // Hides the dialog left by login first, so each successful path ends here. Ids other than
        // the three listed create no fragment, and nothing else happens.
        hindProgressDialog();
        Fragment fragment = null;
        switch (id) {
            case R.id.devicemanager_alarmcontrol_layout:// Alarm output
                fragment = new AlarmOutFragment();
                break;

            case R.id.devicemanager_hdd_layout:// The hard disk management
                fragment = new DeviceDiskInfoListFragment();
                break;
            case R.id.devicemanager_videostream_layout:
                fragment = new ChannelConfigChannelListFragment();
                break;

            default:
                break;
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            this.switchContent(fragment);
        }

    }

    /**
     * Being logged business jump
     * 
     * @param id the clicked menu id
     */
    private void onLoginSuccess(int id) {
        // Looks up the login session for this device. The alarm and disk query tasks run on it,
        // while channel setup needs only the device id.
        LoginDevice loginDevice = DeviceManager.instance().getLoginDeviceById(mDevice.getId());
        switch (id) {
            case R.id.devicemanager_alarmcontrol_layout:// Alarm output
            {
                QueryAlarmOutStateTask alarmOuttask = new QueryAlarmOutStateTask(loginDevice, this);
                alarmOuttask.execute();
                break;
            }

            case R.id.devicemanager_hdd_layout:// The hard disk management
            {
                QueryDiskInfoTask diskInfoTask = new QueryDiskInfoTask(loginDevice, this);
                diskInfoTask.execute();
                break;
            }
            case R.id.devicemanager_videostream_layout: {
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", mDevice.getId());
                jump(id, bundle);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Ignores every event; this menu takes no results back from other fragments.
     */
    @Override
    public void handleMessege(int eventId, Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that UIUtility.isFastDoubleClick flags as a quick repeat are ignored, so one item
        // does not start two logins or two fragment transactions.
        if(UIUtility.isFastDoubleClick(id)){
            return;
        }
        switch (id) {
            case R.id.devicemanager_editdevice_layout:// Edit device
                goToDeviceEdit();
                break;
            case R.id.devicemanager_alarmcontrol_layout:// Alarm output
            case R.id.devicemanager_hdd_layout:// The hard disk management
            case R.id.devicemanager_videostream_layout:// Channel Setup
                login(id);
                break;
            case R.id.devicemanager_remoteconfig_layout:// Remote configuration
                Fragment fragment = new PadConfigListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", mDevice.getId());
                fragment.setArguments(bundle);
                switchContent(fragment);
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoginResultListener(int result, LoginHandle loginHandle, int requestID) {
        // If the fragment left the screen during login, the dialog is hidden and the result is
        // discarded. A non-zero result is shown as ErrorHelper's text for that code.
        if (!isVisible()) {
            hindProgressDialog();
            return;
        }
        if (result == 0) {
            onLoginSuccess(requestID);
        } else {
            hindProgressDialog();
            showToast(ErrorHelper.getError(result, getActivity()));
        }

    }

    @Override
    public void onQueryResult(int result, int deviceID, ALARM_CONTROL[] alarmCtrols) {
        if (!isVisible()) {
            hindProgressDialog();
            return;
        }
        if (result == 0) {
            // An empty control array means the device has no alarm outputs, so a toast is shown
            // instead of opening the screen. Otherwise the controls are stored through
            // AlarmChannelManager under this device, read back as AlarmChannel items and passed to
            // AlarmOutFragment with the device id.
            if (alarmCtrols.length <= 0) {
                hindProgressDialog();
                showToast(this.getString(R.string.remote_no_alarm_out));
                return;
            }
            // Get the list data
            List<AlarmChannel> mAlarmItems = null;
            if (alarmCtrols != null) {
                AlarmChannelManager.instance().updateAlarmChannlsByDev(mDevice.getId(), alarmCtrols,
                    getString(R.string.remote_alarm_out));
                mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDevice.getId());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("alarmChannels", (Serializable) mAlarmItems);
            bundle.putInt("deviceId", mDevice.getId());
            this.jump(R.id.devicemanager_alarmcontrol_layout, bundle);
        } else {
            // Query failures show ErrorHelper's text for the fixed code 20003, not for the
            // returned result.
            hindProgressDialog();
            showToast(ErrorHelper.getError(20003, getActivity()));
        }
    }

    @Override
    public void onQueryDiskInfoResult(int result, int deviceID, SDK_HARDDISK_STATE diskInfo) {
        if (!isVisible()) {
            hindProgressDialog();
            return;
        }
        if (result == 0) {
            // A zero or negative disk count shows the no-disk toast. Otherwise the whole
            // SDK_HARDDISK_STATE is passed as a serializable to DeviceDiskInfoListFragment.
            if (diskInfo.dwDiskNum <= 0) {
                hindProgressDialog();
                showToast(this.getString(R.string.hdd_report_no_disk));
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("diskInfo", diskInfo);
            bundle.putInt("deviceId", mDevice.getId());

            this.jump(R.id.devicemanager_hdd_layout, bundle);

        } else {
            hindProgressDialog();
            showToast(ErrorHelper.getError(20003, getActivity()));
        }
    }
}
