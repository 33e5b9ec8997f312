/*
 * Lets the user sign in to a cloud account and import its devices. onCreateView runs initData,
 * which reads the saved account, password, type and remember flag from the "dss_config"
 * preferences and builds the account-type choices. initViewElement then fills the views from those
 * fields and attaches the listeners. The login button hands the typed credentials to a
 * LocalDeviceManager, whose result comes back as message 101 on mHandler and is turned into events
 * for the activity. Picking a type opens a CommonSpinnerFragment whose choice returns through
 * handleMessege event 30; mAccountType then drives the labels, the enabled buttons and which web
 * pages register and forgot-password open.
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerItem;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.DeviceManagerTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.solution.ddns.DDNSDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Device import cloud domain fragment
 *
 */
@SuppressLint("HandlerLeak")
public class DeviceImportCloudFragment extends BaseFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    private View mAccountTypeLayout;

    private TextView mAccountTypeText;

    private TextView mAccountTitleText;
    
    private EditText mAccountEdit;

    private EditText mPasswordEdit;

    private CheckBox mRememberPsdCheckBox;

    private TextView mForgetPsdText;

    private View mLoginBtn;

    private View mRegistBtn;

    /**
     * Current account type, matched against SpinnerItem ids; 0 and 4 both get the default handling
     * in getUIByAccountType and getAccountTypeStr.
     */
    private int mAccountType;

    /**
     * Types offered in the picker after filtering in initData. Once entries are skipped, a list
     * position no longer equals the type id, so lookups by type go through getIndexByDeviceType.
     */
    private List<SpinnerItem> mAccountTypeStrings;

    /**
     * Mirrors the remember-password checkbox through onCheckedChanged and is passed to the manager
     * on each login.
     */
    private boolean mIsRememberPsd = false;

    /**
     * Passed to the manager with every login request; this class itself only hands it over.
     */
    private List<DDNSDevice> mDeviceList = new ArrayList<DDNSDevice>();

    private LocalDeviceManager mCloudDeviceManager;

    private SharedPreferences mPreferences;
    
    private String mAccount;

    private String mPassword;

    /**
     * Register and get-password pages: account type 1 opens the QUICK_ pair, every other type
     * keeps the DH_ pair.
     */
    private static final String DH_REGIST = "http://www.cloud-a.example/users/registerLink";

    private static final String QUICK_REGIST = "http://www.cloud-b.example/users/registerLink";

    private static final String DH_GETPAD = "http://www.cloud-a.example/users/getpass";

    private static final String QUICK_GETPAD = "http://www.cloud-b.example/users/getpass";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_manager_import_fragment_layout, container, false);
        initData();
        initViewElement(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The manager exists only once initData has run; waitThreadJoin is called before
        // super.onDestroyView, so it runs while the fragment's views are still in place.
        if (mCloudDeviceManager != null) {
            mCloudDeviceManager.waitThreadJoin();
        }

        super.onDestroyView();
    }

    private void initData() {
        // Load device type cloud manager
        mCloudDeviceManager = new LocalDeviceManager(getActivity(), mHandler);

        // Read Config
        mPreferences = getActivity().getSharedPreferences("dss_config", 0);
        // Saved values; the saved password is put in the field only when the saved remember flag
        // is true, in initViewElement.
        mAccount = mPreferences.getString("ddnsName", "");
        mPassword = mPreferences.getString("ddnsPassword", "");
        mAccountType = mPreferences.getInt("ddnsType", 0);
        mIsRememberPsd = mPreferences.getBoolean("ddnsAutoLogin", false);

        // Initial device type data
        mAccountTypeStrings = new ArrayList<SpinnerItem>();
        String[] deviceType = getResources().getStringArray(R.array.device_type);
        // The last array entry is never added because the loop stops at length - 1. With a
        // four-entry array, i runs 0 to 2: an OS-version flag of "true" drops index 2, a quick
        // flag of "false" drops index 1, and with both set only index 0 remains. Each added item
        // keeps its array index as its id.
        for (int i = 0; i < deviceType.length - 1; i++) {
            if ((i == 2) && (OEMConfig.instance().getIsOSVersion().equals("true"))) {
                continue;
            }
            if ((i == 1) && (OEMConfig.instance().getIsNeedQuick().equals("false"))) {
                continue;
            }
            SpinnerItem item = new SpinnerItem(deviceType[i], i);

            mAccountTypeStrings.add(item);
        }
        // Initial check device type
        switch (mAccountType) {
            // Marks the saved type as selected. A saved type that was filtered out is not found,
            // so getIndexByDeviceType falls back to position 0 and the first item is checked.
            case 0:
            case 4:// Treated as the default domain type
                mAccountTypeStrings.get(getIndexByDeviceType(0)).isChecked = true;
                break;
            default:
                mAccountTypeStrings.get(getIndexByDeviceType(mAccountType)).isChecked = true;
                break;
        }
    }

    /**
     * Initial UI element
     * 
     */
    private void initViewElement(View view) {

        // Initial control
        mAccountTypeLayout = view.findViewById(R.id.devicemanager_accounttype_layout);
        mAccountTypeText = (TextView)view.findViewById(R.id.devicemanager_accounttype_text);
        mAccountTitleText = (TextView)view.findViewById(R.id.devicemanager_username_title);
        mAccountEdit = (EditText)view.findViewById(R.id.devicemanager_username_edittext);
        mPasswordEdit = (EditText)view.findViewById(R.id.devicemanager_password_edittext);
        mRememberPsdCheckBox = (CheckBox)view.findViewById(R.id.devicemanager_rememberpassword_checkbox);
        mForgetPsdText = (TextView)view.findViewById(R.id.devicemanager_forgetpassword_text);
        mLoginBtn = view.findViewById(R.id.devicemanager_login_btn);
        mRegistBtn = view.findViewById(R.id.devicemanager_register_btn);

        // Initial fixation control
        initTitle(view);

        // Initial based on the relevant UI type
        getUIByAccountType(mAccountType);

        // Initial date
        mAccountEdit.setText(mAccount);
        mAccountTypeText.setText(getAccountTypeStr(mAccountType));
        // The box is set before its listener is attached below, so this does not pass through
        // onCheckedChanged; mIsRememberPsd already holds the saved value.
        mRememberPsdCheckBox.setChecked(mIsRememberPsd);// Set the CheckBox
        if (mIsRememberPsd) {
            mPasswordEdit.setText(mPassword);
        }

        // Set the event listener
        if (OEMConfig.instance().getIsNeedQuick().equals("false")) {
            // With the quick type turned off, the picker arrow is hidden and no click listener is
            // set, so the account type cannot be changed on this screen.
            mAccountTypeLayout.findViewById(R.id.devicemanager_accounttype_btn).setVisibility(
                View.INVISIBLE);
        } else {
            mAccountTypeLayout.setOnClickListener(this);
        }
        mRememberPsdCheckBox.setOnCheckedChangeListener(this);
        mLoginBtn.setOnClickListener(this);
        mForgetPsdText.setText(getString(R.string.ddns_find_pwd) + "?");
        mForgetPsdText.setOnClickListener(this);
        mRegistBtn.setOnClickListener(this);
    }

    /**
     * Initial fixing control
     * 
     * @param view
     */
    private void initTitle(View view) {
        View titleLayout = view.findViewById(R.id.title_layout);
        DeviceManagerTitle title = new DeviceManagerTitle(titleLayout);
        title.setTitleText(getString(R.string.dev_import_cloud_dev));
        title.setLeftVisibility(View.VISIBLE);
        title.setLeftListener(new TitleClickListener() {
            public void onClick(View v) {
                // The back arrow raises event 8 on the activity with no data.
                sendToActivity(8, null, R.id.main_fragment);
            }
        });
    }

    private String getAccountTypeStr(int accountType) {
        // Types 0 and 4 both show the title of the item with id 0. Any other type shows its own
        // item's title, or the first item's title when its id is not in the list.
        String accountTypeStr = "";
        switch (accountType) {
            case 0:
            case 4:
                accountTypeStr = mAccountTypeStrings.get(getIndexByDeviceType(0)).title;
                break;
            default:
                accountTypeStr = mAccountTypeStrings.get(getIndexByDeviceType(accountType)).title;
                break;
        }
        return accountTypeStr;
    }

    private void getUIByAccountType(int accountType) {
        // Types 0 and 4 disable register and forgot-password and use the user-style username
        // label; every other type enables both and uses the plain label.
        switch (accountType) {
            case 0:
            case 4:
                // Disable register and forgot password
                UIUtility.setEnabled(mRegistBtn, false);
                UIUtility.setEnabled(mForgetPsdText, false);
                mAccountTitleText.setText(getString(R.string.ddns_register_username_user));
                break;

            default:
                // Enable register and forgot password
                UIUtility.setEnabled(mRegistBtn, true);
                UIUtility.setEnabled(mForgetPsdText, true);
                mAccountTitleText.setText(getString(R.string.ddns_register_username));
                break;
        }
    }

    /**
     * Get the corresponding position in the list through the device type
     * 
     * @param deviceType
     * @return the position, or 0 if not found
     */
    private int getIndexByDeviceType(int deviceType) {
        // Linear search by id. The index stays 0 when the list is null or no id matches, so a miss
        // looks the same as a hit at position 0.
        int index = 0;
        if (mAccountTypeStrings != null) {
            for (int i = 0; i < mAccountTypeStrings.size(); i++) {
                if (mAccountTypeStrings.get(i).id == deviceType) {
                    index = i;
                    break;
                }
            }
            return index;
        }
        return index;
    }

    /**
     * Login domain
     * 
     */
    private void login() {
        if (mCloudDeviceManager != null) {
            // Trimmed text is stored back into mAccount and mPassword, and the handler later sends
            // these exact values in its bundle. An empty account shows a toast and sends no
            // request; an empty password is still sent.
            mAccount = mAccountEdit.getText().toString().trim();
            if (mAccount.length() == 0) {            	
                showToast(R.string.dev_msg_username_null);
            } else {
                mPassword = mPasswordEdit.getText().toString().trim();
                // The dialog is not cancelable; it is hidden in mHandler when message 101 arrives
                // while the fragment is visible.
                showProgressDialog(getString(R.string.common_msg_wait), false);
                mCloudDeviceManager.login(mDeviceList, mAccount, mPassword, mAccountType,
                    mIsRememberPsd);
            }
        }
    }

    private void gotoWeb(String url) {
        // Opens the URL with an ACTION_VIEW intent, so whichever activity on the device accepts
        // that URI handles it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    /**
     * Select the jump type listing interface
     * 
     * @param items
     * @param spinnerTitle
     * @param eventID
     */
    private void goToSpinner(List<SpinnerItem> items, String spinnerTitle, int eventID) {
        // Establish data source
        SpinnerAdapter adapter = new SpinnerAdapter(items, false, getActivity());

        // Jump switch list view
        CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(adapter);
        Bundle bundle = CommonSpinnerFragment.getBundleByParams(spinnerTitle, false, eventID);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    /**
     * Add layer, jump to the inner layer list
     * 
     * @param fragment
     */
    private void switchContent(Fragment fragment) {
        // Hides the current right_fragment instead of replacing it and adds the picker into
        // spinner_fragment. Both changes go on the back stack, so Back removes the picker and
        // shows the old fragment again. commitAllowingStateLoss lets this run after state is
        // saved, but the change can then be lost on restore.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.right_fragment);
        fragmentTransaction.hide(oldFragment);
        fragmentTransaction.add(R.id.spinner_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.devicemanager_accounttype_layout:// Put login domain type dialog
                // Event id 30 comes back to handleMessege together with the chosen position.
                goToSpinner(mAccountTypeStrings, UIUtility.removeColon(getString(R.string.ddns_device)), 30);
                break;

            case R.id.devicemanager_forgetpassword_text: {
                String getPsdUrl = DH_GETPAD;
                switch (mAccountType) {
                    case 1:
                        getPsdUrl = QUICK_GETPAD;
                        break;
                    case 2:
                        getPsdUrl = DH_GETPAD;
                        break;
                    default:
                        break;
                }
                gotoWeb(getPsdUrl);
                break;
            }
            case R.id.devicemanager_login_btn:// Login button
                login();
                break;
            case R.id.devicemanager_register_btn: {
                String registerUrl = DH_REGIST;
                switch (mAccountType) {
                    case 1:
                        registerUrl = QUICK_REGIST;
                        break;
                    case 2:
                        registerUrl = DH_REGIST;
                        break;
                    default:
                        break;
                }
                gotoWeb(registerUrl);
                break;
            }
            default:
                break;
        }
    }

    // Handling thread data
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the fragment is not visible are dropped entirely,
            // including the step that hides the progress dialog.
            if (isVisible()) {
                switch (msg.what) {
                    case 101:// Login finished
                        hindProgressDialog();
                        // arg1 0 is success, and obj must then be a Boolean that picks event 27
                        // over event 8. On success and in the empty case (arg1 1), the account,
                        // password and type are also sent with event 6, so the activity receives
                        // the credentials.
                        if (msg.arg1 == 0) {
                            // Go to the device list interface
                            boolean isRefresh = (Boolean) msg.obj;
                            if (isRefresh) {
                                sendToActivity(27, null,
                                    R.id.main_fragment);
                            } else {
                                sendToActivity(8, null, R.id.main_fragment);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("cloudAccount", mAccount);
                            bundle.putString("cloudPas", mPassword);
                            bundle.putInt("cloudAccountType", mAccountType);
                            sendToActivity(6, bundle,
                                R.id.main_fragment);
                        } else {
                            // The timeout text is the default, so -1 and any code not listed show
                            // it; 2 shows the login-error text.
                            int resId = R.string.common_msg_request_timeout;
                            switch (msg.arg1) {
                                case -1:
                                    resId = R.string.common_msg_request_timeout;
                                    break;
                                case 2:
                                    resId = R.string.common_msg_pwd_modify_login_error;
                                    break;
                                case 1:// When the domain is empty, also jump to the device list interface
                                    resId = R.string.ddns_empty_dev;
                                    sendToActivity(8, null, R.id.main_fragment);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cloudAccount", mAccount);
                                    bundle.putString("cloudPas", mPassword);
                                    bundle.putInt("cloudAccountType", mAccountType);
                                    sendToActivity(6, bundle,
                                        R.id.main_fragment);
                                    break;
                                default:
                                    break;
                            }
                            showToast(resId);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.devicemanager_rememberpassword_checkbox:
                // Only the field changes; nothing is written to preferences here.
                mIsRememberPsd = isChecked;
                break;

            default:
                break;
        }
    }

    @Override
    public void handleMessege(int eventId, Bundle bundle) {
        if(bundle==null){
            return;
        }
        // "position" indexes mAccountTypeStrings and is not a type id; the chosen item's id
        // becomes the new type.
        int index = bundle.getInt("position");
        
        switch (eventId) {
            case 30:// Account type chosen
                SpinnerItem item = mAccountTypeStrings.get(index);
                // Picking the current type again does nothing. A new type clears both fields and
                // unchecks the box, which fires onCheckedChanged and sets mIsRememberPsd to false.
                if (mAccountType != item.id) {
                    mAccountType = item.id;
                    mAccountTypeText.setText(item.title);
                    mAccountEdit.setText("");
                    mPasswordEdit.setText("");
                    mRememberPsdCheckBox.setChecked(false);// Uncheck the CheckBox
                    getUIByAccountType(mAccountType);
                }
                break;
            default:
                break;
        }
    }
}
