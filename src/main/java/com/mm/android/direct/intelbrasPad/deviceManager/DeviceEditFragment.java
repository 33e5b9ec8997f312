/*
 * Lets the user add a new device or edit a stored one. A form collects name, serial number or
 * address, ports, credentials and stream choices, checks them and writes them to the device store.
 * The arguments set the mode: "editType" of "update" loads the device named by "deviceId", and any
 * other value starts from a blank Device whose id is -1. Device type and stream choices are made
 * in a separate spinner fragment opened by goToSpinner, and the pick comes back through
 * handleMessege under event id 24, 25 or 26. The title bar's save runs validate and then inserts
 * or updates; the test and live buttons validate, log in on a worker thread and keep the changes
 * only when the login succeeds.
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerItem;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.AlarmChannelManager;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DBHelper;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.editText.ClearEditTex;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;
import com.vveye.T2u;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Serves as the click listener for the test and live preview buttons itself; every other view gets
 * an anonymous listener.
 */
public class DeviceEditFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Upper limit on the trimmed device name as String length in UTF-16 units, so validate accepts
     * 80 and rejects 81.
     */
    private static final int NAME_LENGHT = 80;
    /**
     * Inclusive upper bound for the port, min port and max port fields; validate also rejects 0
     * and negatives, so the accepted range is 1 to 65535.
     */
    private static final int PORT_MAX = 65535;
    /**
     * Suffix that setAddressHint uses as the address hint and focus pre-fill for device type 2.
     */
    private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
    /**
     * Suffix that setAddressHint uses as the address hint and focus pre-fill for device type 1.
     */
    private static final String QUOCK_DDNS_HINT = ".ddns-intelbras.com.br";


    /**
     * Form mode from the "editType" argument. Only "add" and "update" are matched by name: any
     * other value is treated like add in initDate but gets no default values in setDate.
     */
    private String mType;
    /**
     * Device being edited. For add it is a fresh Device with id -1 until a save or a successful
     * test replaces it with the stored copy, after which later saves take the update path.
     */
    private Device mDevice;
    private CommonTitle mTitle;
    private View mContentLayout;
    private View mLinkTestBtn;
    private View mStartLiveBtn;

    private View mDeviceTypeLayout;
    private View mAddressLayout;
    private View mSNLayout;
    private View mPortLayout;
    private View mLiveStreamLayout;
    private View mPlaybackStreamLayout;
  
    private View mMinPortLayout;
    private View mMaxPortLayout;
    private TextView mDeviceTypeText;
    private TextView mLiveStreamText;
    private TextView mPlaybackStreamText;
    private ClearEditTex mDeviceNameEidt;  
    private ClearEditTex mAddressEdit;
    private ClearEditTex mSNEdit;
    private ClearEditTex mPortEdit;
    private ClearEditTex mUsernameEdit;
    private ClearEditTex mPasswordEdit;
    
    private ClearEditTex mMinPortEdit;
    private ClearEditTex mMaxPortEdit;

    private ImageView mQrcodeBtn;

    /**
     * Title theme from the arguments. Themes 2 and 3 hide the test button and give the form a
     * popup background, 0 and 1 clear the background, and addNewDevice posts only for 0 and 2.
     */
    private int mTitleTheme;
    /**
     * Choices for the device type picker. Each item's id is its index in the device_type string
     * array, so ids can skip numbers when config flags drop entries; map ids to positions with
     * getIndexByDeviceType.
     */
    private List<SpinnerItem> mDeviceTypeList = new ArrayList<SpinnerItem>();
    private List<SpinnerItem> mLiveStreamTypeList = new ArrayList<SpinnerItem>();
    private List<SpinnerItem> mPlayStreamTypeList = new ArrayList<SpinnerItem>();
    /**
     * Type as chosen in the form, an id from mDeviceTypeList. getDeviceType converts it before it
     * is stored, so the saved value can differ from this field.
     */
    private int mDeviceType = 0;
    /**
     * Live stream choice as the id of a mLiveStreamTypeList item: 0 main, 1 extra, 2 auto, by the
     * labels built in initDate.
     */
    private int mLiveStreamType;
    /**
     * Playback stream choice as the id of a mPlayStreamTypeList item: 0 main, 1 extra.
     */
    private int mPlaybackStreamType;
    /**
     * Port range passed to T2u.SetPortRange before every test login; nothing in this class assigns
     * these two fields, so they stay 1024 and 2000.
     */
    private int mMin = 1024;
    private int mMax = 2000;
    
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

  
    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
         // Keeps the keyboard closed on entry and resizes the window when it opens, so lower
         // fields stay reachable.
         getActivity().getWindow().setSoftInputMode(
         WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                 | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
         View view = inflater.inflate(R.layout.device_edit_fragment_layout, container, false);
         // The lists and mDevice must exist before initViewElement runs, because setDate inside it
         // reads them to fill the form and to label the type.
         initDate();
         initViewElement(view);
         return view;
     }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Branches on the result code, not the request code. A result of 101 carries the scanned
        // serial under the "request" extra, and that serial goes into the serial number box.
        switch (resultCode) {
            case 101:
                String sn = data.getStringExtra("request");
                setSN(sn);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 初始化公共数据变量
     */
    private void initDate()
    {                 
        mTitleTheme = getArguments().getInt("titleTheme", 0);
        Bundle bundle = getArguments();

            
        if (bundle != null)
        {
            int deviceId = -1;
            // The same main and extra labels serve both pickers, and only live preview adds auto.
            // The live list therefore has ids 0 to 2 and the playback list ids 0 and 1, each id
            // equal to its position.
            String main = getString(R.string.dev_stream_main);
            String extra = getString(R.string.dev_stream_extra);
            String auto = getString(R.string.dev_stream_auto);
            SpinnerItem liveMainItem = new SpinnerItem(main, 0);
            SpinnerItem liveExtraItem = new SpinnerItem(extra, 1);
            SpinnerItem liveAutoItem = new SpinnerItem(auto, 2);
            mLiveStreamTypeList.add(liveMainItem);
            mLiveStreamTypeList.add(liveExtraItem);
            mLiveStreamTypeList.add(liveAutoItem);
        
            SpinnerItem pbMainItem = new SpinnerItem(main, 0);
            SpinnerItem pbExtraItem = new SpinnerItem(extra, 1);
            mPlayStreamTypeList.add(pbMainItem); 
            mPlayStreamTypeList.add(pbExtraItem); 

            String[] deviceType = getResources().getStringArray(R.array.device_type);
            // Both config values are compared as the strings "true" and "false". Example: a
            // four-entry array with IsNeedQuick "false" and IsOSVersion not "true" skips entry 1,
            // leaving ids 0, 2, 3 at positions 0, 1, 2.
            for (int i = 0; i < deviceType.length; i++)
            {
            	if(i == 2 && OEMConfig.instance().getIsOSVersion().equals("true")){
            	    continue;
                }
                if (i == 1 && OEMConfig.instance().getIsNeedQuick().equals("false")) {
                    continue;
                }
                SpinnerItem item = new SpinnerItem(deviceType[i], i);
                mDeviceTypeList.add(item);
            }
            mType = bundle.getString("editType");
            if ("update".equals(mType))
            {
                deviceId = bundle.getInt("deviceId", -1);
                mDevice = DeviceManager.instance().getDeviceByID(deviceId);
                if(mDevice != null){    
                    int devType = mDevice.getDeviceType();
                   
                    // Types 0 and 4 share the picker entry of type 0. Every other stored type
                    // checks the entry with its own id, or entry 0 when getIndexByDeviceType finds
                    // none.
                    switch (devType)
                    {
                        case 0:
                        case 4:
                            mDeviceTypeList.get(getIndexByDeviceType(0)).isChecked = true;
                            break;
                        default:
                            mDeviceTypeList.get(getIndexByDeviceType(devType)).isChecked = true;
                            break;
                    }        
                }
            }
            else
            {
                // An id of -1 marks the device as not yet stored; saveDevice, logoutIfChanged and
                // onTestClick all branch on it.
                mDevice = new Device();
                mDevice.setId(-1);
                // A new device starts on the entry whose id is 0, or on the first entry if no
                // entry has that id.
                mDeviceTypeList.get(getIndexByDeviceType(0)).isChecked = true;
            }

        }
    }
  
    /**
     * 初始化视图控件信息
     * 
     * @param rootView
     *            视图
     */
    private void initViewElement(View rootView)
    {
        if (rootView != null)
        {           
            mContentLayout = rootView.findViewById(R.id.content_layout);
    
            mDeviceTypeText = (TextView)rootView.findViewById(R.id.devicemanager_devicetype_text);
            mDeviceTypeLayout = rootView.findViewById(R.id.devicemanager_devicetype_layout);
            
            mDeviceNameEidt = (ClearEditTex)rootView.findViewById(R.id.devicemanager_name_edittext);  
            mAddressLayout = rootView.findViewById(R.id.devicemanager_adress_layout);
            mAddressEdit = (ClearEditTex)rootView.findViewById(R.id.devicemanager_adress_edittext);

            mSNLayout = rootView.findViewById(R.id.devicemanager_sn_layout);
            mSNEdit = (ClearEditTex)rootView.findViewById(R.id.devicemanager_sn_edittext);
            mQrcodeBtn = (ImageView)rootView.findViewById(R.id.devicemanager_qrcode_btn);

            mPortLayout = rootView.findViewById(R.id.devicemanager_port_layout);
            mPortEdit = (ClearEditTex)rootView.findViewById(R.id.devicemanager_port_edittext);
            mUsernameEdit = (ClearEditTex)rootView.findViewById(R.id.devicemanager_username_edittext);
            mPasswordEdit = (ClearEditTex)rootView.findViewById(R.id.devicemanager_password_edittext);
            
            TextView liveTitle = (TextView)rootView.findViewById(R.id.devicemanager_livepreview_title);
            liveTitle.setText(UIUtility.addColon(getString(R.string.fun_preview)));
            mLiveStreamText = (TextView)rootView.findViewById(R.id.devicemanager_livepreview_text);
            mLiveStreamLayout = rootView.findViewById(R.id.devicemanager_livepreview_layout);
           
            TextView playbackTitle = (TextView)rootView.findViewById(R.id.devicemanager_playback_title);
            playbackTitle.setText(UIUtility.addColon(getString(R.string.fun_playback)));
            mPlaybackStreamText = (TextView)rootView.findViewById(R.id.devicemanager_playback_text);
            mPlaybackStreamLayout = rootView.findViewById(R.id.devicemanager_playback_layout);
           
            mLinkTestBtn  = rootView.findViewById(R.id.devicemanager_test_btn);
            mStartLiveBtn = rootView.findViewById(R.id.devicemanager_livepreview_btn);
           
            mMinPortLayout = rootView.findViewById(R.id.min_port_layout);
            mMinPortEdit = (ClearEditTex)rootView.findViewById(R.id.min_port_edittext);
            mMaxPortLayout = rootView.findViewById(R.id.max_port_layout);
            mMaxPortEdit = (ClearEditTex)rootView.findViewById(R.id.max_port_edittext);
          
            mLinkTestBtn.setOnClickListener(this);      
            // Themes 2 and 3 drop the connection test button; the live preview button stays in
            // every theme.
            switch (mTitleTheme)
            {
                case 2:
                case 3:
                    mLinkTestBtn.setVisibility(View.GONE);
                    break;   
            }

            mStartLiveBtn.setOnClickListener(this);

            // Opens the picker with event id 24. The choice returns through handleMessege case 24,
            // which also switches the visible fields.
            mDeviceTypeLayout.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {   
                    goToSpinner(mDeviceTypeList, UIUtility.removeColon(getString(R.string.dev_type)), 24);
                }
            });

            // Starts the scanner; its result comes back through onActivityResult, which hands the
            // serial to setSN.
            mQrcodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBarCode();
                }
            });

            // Opens the live stream picker with event id 25, which handleMessege matches.
            mLiveStreamLayout.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {   
                    goToSpinner(mLiveStreamTypeList, getString(R.string.fun_preview), 25);
                }
            });

            // Opens the playback stream picker with event id 26, which handleMessege matches.
            mPlaybackStreamLayout.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {   
                    goToSpinner(mPlayStreamTypeList, getString(R.string.fun_playback), 26);
                }
            });
    
            // initTitle needs mContentLayout and setDate needs every edit box, so both run only
            // after all views are bound.
            initTitle(rootView);
            setDate();
            // Outside edit mode the type picker opens at once, so a type is chosen before the rest
            // of the form is filled.
            if (!"update".equals(mType))
            {
                goToSpinner(mDeviceTypeList, UIUtility.removeColon(getString(R.string.dev_type)), 24);
            }
            
        }
    }
  
    /**
     * 设置数据
     */
    private void setDate()
    {
        // Add mode defaults: admin as user and password, port range 1024 to 2000, live stream auto
        // (2) and playback main (0). Port and address stay empty.
        if ("add".equals(mType))
        {
            mPasswordEdit.setText("admin");
            mUsernameEdit.setText("admin");       
            mMinPortEdit.setText("1024");
            mMaxPortEdit.setText("2000");
            setStreamType(2, 0);
        }
        else if ("update".equals(mType))
        {   
            if(mDevice == null)
                return;
            
            // The type must be set before setIP, because setIP uses it to choose between the
            // serial and address boxes.
            mDeviceType = mDevice.getDeviceType();
            setIP(mDeviceType, mDevice);
            mDeviceNameEidt.setText(mDevice.getDeviceName());
            mPasswordEdit.setText(mDevice.getPort());
            mUsernameEdit.setText(mDevice.getUserName());
            mPortEdit.setText(mDevice.getPort());

            mMinPortEdit.setText(mDevice.getMinPort());
            mMaxPortEdit.setText(mDevice.getMaxPort());

            mPasswordEdit.setText(mDevice.getPassWord());
            setStreamType(mDevice.getPreviewType(), mDevice.getPlaybackType());
        }
    
        // Runs in every mode, so the visible fields and the type label always match mDeviceType,
        // which stays 0 outside update mode.
        setUIByDevType(mDeviceType);
    }

    private void initTitle(View rootView)
    {
        mTitle = (CommonTitle)rootView.findViewById(R.id.common_title);
        mTitle.setTheme(mTitleTheme);
        if ("update".equals(mType))
        {
            mTitle.setTitleText(getString(R.string.dev_fun_edit));
        }
        else
        {
            mTitle.setTitleText(getString(R.string.dev_add_device));
        }

        mTitle.setLeftVisibility(View.VISIBLE);
        // Back leaves through event 8 without saving anything.
        mTitle.setLeftListener(new TitleClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendToActivity(8, null, R.id.main_fragment);
            }
        });

        mTitle.setRightVisibility(View.VISIBLE);
        // Save leaves through the same event 8, but only when saveDevice reports that validation
        // passed. Otherwise the form stays open with the toast and focus that validate set.
        mTitle.setRightListener(new TitleClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (saveDevice(true)) 
                {
                    sendToActivity(8, null, R.id.main_fragment);
                }
            }
        });
    
        // Popup themes 2 and 3 draw a form background; themes 0 and 1 remove any background.
        switch (mTitleTheme)
        {
            case 0:
            case 1:
                mContentLayout.setBackgroundDrawable(null);
                break;
            case 2:
            case 3:
                mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);
                break;
        }
    }

    /**
     * When this fragment is nested, the scan is started on the parent, so a result with request
     * code 101 is delivered to the parent fragment rather than to this one.
     */
    private void openBarCode() {
        Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
        if (getParentFragment() == null) {
            startActivityForResult(openCameraIntent, 101);
        } else {
            getParentFragment().startActivityForResult(openCameraIntent, 101);
        }
    }

    /**
     * 保存设备
     */
    private boolean saveDevice(boolean uiOprate)
    {
        // The result reflects validation only: it is true whenever validate passes, and the return
        // values of addNewDevice and updateDevice are not used.
        boolean isOk = false;
        if (validate())
        {
            // A device that was never stored keeps id -1 and is inserted; any other id is updated
            // in place.
            if (mDevice.getId() == -1)
            {
                addNewDevice(uiOprate);
            }
            else
            {
                updateDevice(uiOprate);
            }
            
            isOk = true;
        }
        return isOk;
    }

   
    /**
     * Inserts with one channel. On success mDevice becomes the stored copy with its new id, so a
     * second save updates instead of inserting again. Only themes 0 and 2 post event 27, and theme
     * 2 adds the new id under "deviceId".
     */
    private boolean addNewDevice(boolean uiOprate)
    {
        boolean isOk = false;
        Device device = insertDevice2DB(1);
        if (device != null)
        {
            mDevice = device;
            if(uiOprate)
            {
                if (mTitleTheme == 0)
                {
                    postToActivity(27, null, R.id.main_fragment);            
                }
                else if (mTitleTheme == 2)
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceId", mDevice.getId());
                    postToActivity(27, bundle, 0);
                }
            }
            isOk = true;
        }            
        return isOk;
    }

    
    private boolean updateDevice(boolean uiOprate)
    {
        // Must run before the edits are copied into mDevice, because it finds changes by comparing
        // mDevice's stored values with the edit boxes; after the copy they would always match.
        logoutIfChanged();
        mDevice.setIp(getIP(mDeviceType));
        mDevice.setPort(mPortEdit.getText().toString().trim());

        mDevice.setMinPort(mMinPortEdit.getText().toString().trim());
        mDevice.setMaxPort(mMaxPortEdit.getText().toString().trim());
        
        mDevice.setDeviceName(mDeviceNameEidt.getText().toString().trim());
        mDevice.setUserName(mUsernameEdit.getText().toString().trim()); 
        mDevice.setPassWord(mPasswordEdit.getText().toString().trim());
        mDevice.setChannelCount(mDevice.getChannelCount());
        mDevice.setPreviewType(mLiveStreamType);
        mDevice.setPlaybackType(mPlaybackStreamType);
        // Stores the converted type, so a form choice of 1 is saved as 3.
        mDevice.setDeviceType(getDeviceType(mDeviceType));
        
        DeviceManager.instance().updateDevice(mDevice);
        
        if(uiOprate)
        {
            postToActivity(29, null, R.id.main_fragment);
            
        }     
        // After an update the title shows the saved device name instead of the edit caption.
        mTitle.setTitleText(mDevice.getDeviceName());
        return true;
    }

    /**
     * Closes the session of a stored device when its type, address, port, user name or password
     * differs from what the form now holds; a change of name or stream type alone keeps the
     * session. A new device (id -1) has no session to close.
     */
    private void logoutIfChanged()
    {
        if (mDevice.getId() == -1)
        {
            return;
        }
        if (mDevice.getDeviceType() != mDeviceType
                || !mDevice.getIp().equals(getIP(mDeviceType))
                || !mDevice.getPort().equals(mPortEdit.getText().toString().trim())
                || !mDevice.getUserName().equals(mUsernameEdit.getText().toString().trim())
                || !mDevice.getPassWord().equals(mPasswordEdit.getText().toString().trim()))
        { 
            LoginHandleManager.instance().logoutDeviceById(mDevice.getId());
        }
    }

    /**
     * Builds a Device from the form, adds it through DeviceManager and reads the latest "devices"
     * sequence value as its id. That id is used to create channelCount channels and 20 alarm
     * output channels with localized name prefixes. Any exception shows a toast and returns null,
     * which callers treat as a failed insert.
     */
    private Device insertDevice2DB(int channelCount)
    {
        Device device = null;
        try
        {
            // A random UUID gives each inserted device its own uid string.
            UUID uid = UUID.randomUUID();
            device = new Device();
            device.setDeviceName(mDeviceNameEidt.getText().toString().trim());
            device.setIp(getIP(mDeviceType));
            device.setPort(mPortEdit.getText().toString().trim());
            
            device.setMinPort(mMinPortEdit.getText().toString().trim());
            device.setMaxPort(mMaxPortEdit.getText().toString().trim());
        
            device.setUserName(mUsernameEdit.getText().toString().trim());
            device.setPassWord(mPasswordEdit.getText().toString().trim());
            device.setChannelCount(channelCount);
            device.setUid(uid.toString().trim());
            device.setPreviewType(mLiveStreamType);
            device.setPlaybackType(mPlaybackStreamType);
            device.setDeviceType(getDeviceType(mDeviceType));
            
            DeviceManager.instance().addDevice(device);
            int deviceId = DBHelper.instance().getSequence("devices");
            // When the sequence lookup returns -1, no channels are created and the device keeps id
            // -1.
            if(deviceId != -1){
                ChannelManager.instance().insertChannelsByDid(deviceId, channelCount, getActivity().getString(R.string.remote_chn_num));
                AlarmChannelManager.instance().insertAlarmChannelByDev(deviceId, 20, getActivity().getString(R.string.fun_alarm_out));
            }
            
            device.setId(deviceId);
        }
        catch (Exception e)
        {
            UIUtility.showToast(getActivity(), R.string.dev_insert_database_error);
            e.printStackTrace();
            device = null;
        }
       
        return device;
    }
    

    // 类型1按类型3保存
    private int getDeviceType(int devType){
        return devType == 1 ? 3 : devType;
    }
   
    /**
     * 校验输入字段是否合法
     */
    private boolean validate()
    {
        boolean flag = false;
        if (mDeviceNameEidt.getText().toString().trim().length() == 0)
        {
            showToast(R.string.dev_msg_name_null);
            mDeviceNameEidt.requestFocus();
        }
        else if (mDeviceNameEidt.getText().toString().trim().length() > NAME_LENGHT)
        {
            showToast(R.string.remote_chn_chn_name_too_long);
            mDeviceNameEidt.requestFocus();
        }
        else if (mDevice != null &&!mDeviceNameEidt.getText().toString().trim().equals(mDevice.getDeviceName())
                && DeviceManager.instance().isNameExist(mDeviceNameEidt.getText().toString().trim()))
        {
            showToast(R.string.dev_msg_dev_exsit);
            mDeviceNameEidt.requestFocus();
        }
        else if (getIP(mDeviceType).length() == 0)
        {  
            // Types 0 and 4 take the serial box and the rest take the address box, so the empty
            // message and the focus follow the same split as getIP.
            switch (mDeviceType)
            {
                case 0:
                case 4:
                    showToast(R.string.dev_msg_sn_null);
                    mSNEdit.requestFocus();
                    break;
                default:
                    showToast(R.string.dev_msg_ip_null);
                    mAddressEdit.requestFocus();
                    break;
            }
        }
        else if (mDevice != null && (!getIP(mDeviceType).equals(mDevice.getIp()) ||
                !mPortEdit.getText().toString().trim().equals(mDevice.getPort())) 
                && DeviceManager.instance().isDevExist(getIP(mDeviceType).toUpperCase(Locale.US), mPortEdit.getText().toString().trim()))
        {

            switch (mDeviceType)
            {
                case 0:
                case 4:
                    showToast(R.string.dev_msg_dev_exsit);
                    mSNEdit.requestFocus();
                    break;
                default:
                    showToast(R.string.dev_msg_dev_exsit);
                    mAddressEdit.requestFocus();
                    break;
            }
        }
        else if (mPortEdit.getText().toString().length() == 0)
        {
            showToast(R.string.dev_msg_port_null);
            mPortEdit.requestFocus();
        }
        else
        {
            try
            {
                // Example: "0" and "65536" fall outside the range and "8o" throws
                // NumberFormatException; all three give the invalid port toast and return false.
                int port = Integer.parseInt(mPortEdit.getText().toString());
                if (port > PORT_MAX || port <= 0)
                {
                    showToast(R.string.dev_msg_port_invalid);
                    mPortEdit.requestFocus();
                    return flag;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                showToast(R.string.dev_msg_port_invalid);
                mPortEdit.requestFocus();
                return flag;
            }
            
            // Only type 0 checks the min and max port boxes, each one alone against 1 to 65535;
            // min is never compared with max.
            if(mDeviceType == 0){

                if (mMinPortEdit.getText().toString().length() == 0)
                {
                    showToast(R.string.min_msg_port_null);
                    mMinPortEdit.requestFocus();
                    return flag;
                }
                else
                {
                    try
                    {
                        int port = Integer.parseInt(mMinPortEdit.getText().toString());
                        if (port > PORT_MAX || port <= 0){
                             showToast(R.string.dev_msg_port_invalid);        
                             mMinPortEdit.requestFocus();
                             return flag;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        showToast(R.string.dev_msg_port_invalid);        
                        mMinPortEdit.requestFocus();
                        return flag;
                    }
                }
                
                if (mMaxPortEdit.getText().toString().length() == 0)
                {
                    showToast(R.string.max_msg_port_null);
                    mMaxPortEdit.requestFocus();
                    return flag;
                }            
                else {
                
                    try
                    {
                        int port = Integer.parseInt(mMaxPortEdit.getText().toString());
                        if (port > PORT_MAX || port <= 0)
                        {
                            showToast(R.string.dev_msg_port_invalid);
                            mMaxPortEdit.requestFocus();      
                            return flag;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        showToast(R.string.dev_msg_port_invalid);  
                        mMaxPortEdit.requestFocus();         
                        return flag;
                    }
                }
            }
           
            if (mUsernameEdit.getText().toString().trim().length() == 0)
            {
                showToast(R.string.dev_msg_username_null);
                mUsernameEdit.requestFocus();
            }
            else if (!UIUtility.stringFilter(mUsernameEdit.getText().toString().trim()))
            {
                showToast(R.string.common_name_invalid);
                mUsernameEdit.requestFocus();
            }
            else
            {             
                if (!checkPasswordLen())
                {
                    showToast(R.string.dev_msg_password_invalid);
                    mPasswordEdit.requestFocus();
                }
                else
                {
                    flag = true;
                }
            }                
        }
        return flag;
    }
  
    /**
     * Limits the trimmed password to 32 bytes in UTF-8, not 32 characters: 32 ASCII letters pass,
     * while 11 characters of three bytes each make 33 and fail. An encoding exception leaves the
     * result false.
     */
    private boolean checkPasswordLen()
    {
        boolean ret = false;
        byte[] psdBuffer = null;
        try
        {
            psdBuffer = mPasswordEdit.getText().toString().trim().getBytes("utf-8");
            ret = psdBuffer.length <= 32;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Wraps the list in an adapter and opens CommonSpinnerFragment with the title, the event id
     * that handleMessege later matches, and this form's title theme. The items' isChecked flags
     * are what the picker receives as the current choice.
     */
    private void goToSpinner(List<SpinnerItem> items, String spinnerTitle, int eventID)
    {
        SpinnerAdapter adapter = new SpinnerAdapter(items, false, this.getActivity());
        CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(adapter);

        Bundle bundle = CommonSpinnerFragment.getBundleByParams(spinnerTitle, false,
                eventID);
        bundle.putInt("titleTheme", mTitleTheme);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    /**
     * Hides whatever is in right_fragment and adds the picker in spinner_fragment on the back
     * stack, so Back removes the picker and shows the hidden fragment again.
     * commitAllowingStateLoss lets the commit go through even after state has been saved, though
     * that change is then not restored.
     */
    private void switchContent(Fragment fragment)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.right_fragment);
        fragmentTransaction.hide(oldFragment);
        fragmentTransaction.add(R.id.spinner_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Checks exactly one item per list by position and stores both choices; positions equal ids in
     * these lists. livePreviewType must be 0 to 2 and playbackType 0 or 1, because the label
     * lookups below throw for any other value.
     */
    private void setStreamType(int livePreviewType, int playbackType)
    {
        
        for (int i = 0; i < mLiveStreamTypeList.size(); i++)
        {
            if(i == livePreviewType){
                mLiveStreamTypeList.get(i).isChecked = true;
            }else{
                mLiveStreamTypeList.get(i).isChecked = false;
            }
        }
        mLiveStreamType = livePreviewType;
      
        for (int i = 0; i < mPlayStreamTypeList.size(); i++)
        {
            if(i == playbackType){
                mPlayStreamTypeList.get(i).isChecked = true;
            }else{
                mPlayStreamTypeList.get(i).isChecked = false;
            }     
        }
        mPlaybackStreamType = playbackType;
      
        mLiveStreamText.setText(mLiveStreamTypeList.get(livePreviewType).title);
        mPlaybackStreamText.setText(mPlayStreamTypeList.get(playbackType).title);
    }
    
    /**
     * Visibility by type: 0 and 4 show serial, port and min/max port; 1 and 3 show address and
     * port; 2 shows only the address. Any other value leaves visibility as it was but still sets
     * mDeviceType.
     */
    private void setUIByDevType(int devType)
    {
    
        switch(devType){
            case 0:
            case 4:
                mPortLayout.setVisibility(View.VISIBLE);
                mAddressLayout.setVisibility(View.GONE);
                mSNLayout.setVisibility(View.VISIBLE);

                mMinPortLayout.setVisibility(View.VISIBLE);
                mMaxPortLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                mPortLayout.setVisibility(View.VISIBLE);
                mAddressLayout.setVisibility(View.VISIBLE);
                mSNLayout.setVisibility(View.GONE);              

                mMinPortLayout.setVisibility(View.GONE);
                mMaxPortLayout.setVisibility(View.GONE);
                break;
            case 2:
                mPortLayout.setVisibility(View.GONE);
                mAddressLayout.setVisibility(View.VISIBLE);
                mSNLayout.setVisibility(View.GONE);              

                mMinPortLayout.setVisibility(View.GONE);
                mMaxPortLayout.setVisibility(View.GONE);
                break;
            case 3:
                mPortLayout.setVisibility(View.VISIBLE);
                mAddressLayout.setVisibility(View.VISIBLE);
                mSNLayout.setVisibility(View.GONE);
            
                mMinPortLayout.setVisibility(View.GONE);
                mMaxPortLayout.setVisibility(View.GONE);
                break;
        }
        mDeviceType = devType;

        String deviceTypeText = "";
        // The label comes from the list entry, with type 4 shown under the type 0 entry and
        // unknown ids falling back to entry 0.
        switch (mDeviceType){
        	case 0:
        	case 4:
        		deviceTypeText = mDeviceTypeList.get(getIndexByDeviceType(0)).title;
        		break;
        	default:
        		deviceTypeText = mDeviceTypeList.get(getIndexByDeviceType(mDeviceType)).title;
        		break;
        			
        }
    	mDeviceTypeText.setText(deviceTypeText);
    }

    /**
     * 设置扫描结果的sn 
     * 
     * @param data
     */
    public void setSN(String data)
    {
        if (mSNEdit != null)
        {
            mSNEdit.setText(data);
        }
    }
  
    /**
     * Picks the suffix for types 1 and 2, and an empty hint for all other types. An address equal
     * to either bare suffix is cleared, so one type's suffix does not stay in the box after the
     * type changes.
     */
    private void setAddressHint(){
        String hint = "";
        switch (mDeviceType)
        {
            case 1:
                hint = QUOCK_DDNS_HINT;
                break;
            case 2:
                hint = DAHUA_DDNS_HINT;
                break;
        }
        mAddressEdit.setHint(hint);

        String addStr = mAddressEdit.getText().toString().trim();
        if(DAHUA_DDNS_HINT.equals(addStr) || QUOCK_DDNS_HINT.equals(addStr)){
            mAddressEdit.setText("");
        }

        final String finalHint = hint;
        // When the empty field gains focus, the suffix is pre-filled and the cursor placed at 0.
        // Typing "cam1" with type 1 chosen then yields "cam1" followed by that suffix.
        mAddressEdit.setOnFocusChangeEXListener(new ClearEditTex.OnFocusChangeEXListener() 
        {        
            @Override
            public void onFocusChangeEX(View v, boolean hasFocus)
            {
                if (mAddressEdit.getText().toString().length() == 0 && hasFocus){

                    mAddressEdit.setText(finalHint);
                    mAddressEdit.setSelection(0);
                }
            }
        });
    }


    /**
     * 获取IP或者其他网络link
     * 
     * @param deviceType
     *            设备类型
     * @return String IP、网络link
     */
    private String getIP(int deviceType)
    {
        String ip = null;
        switch (deviceType)
        {
            case 0:
            case 4:
                ip = mSNEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                ip = mAddressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 2:
                ip = mAddressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                ip = mAddressEdit.getText().toString().trim();
                break;
        }
        return ip;
    }

    /**
     * Puts the stored address into the serial box for types 0 and 4, or into the address box for 1
     * to 3.
     */
    private void setIP(int deviceType, Device device)
    {
        if (device != null)
        {
            switch (deviceType)
            {           
                case 0:
                case 4:
                    mSNEdit.setText(device.getIp());
                    break;
                case 1:
                case 2:
                case 3:
                    mAddressEdit.setText(device.getIp());
                    break;              
            }
        }
    }

    /**
     * Validates on the calling thread, shows the wait dialog, then logs in on a new thread. A new
     * device is inserted first and deleted again if the login fails. An existing device is tried
     * from a temporary copy of the form and written back only after a successful login. Every path
     * on the thread closes the dialog.
     */
    private void onTestClick(final boolean isStartLive){
        if(this.validate()){
            this.showProgressDialog(getString(R.string.common_msg_wait), false);
            new Thread(){       
                public void run()
                {
                    Device tempDevice;
                    LoginDevice loginDevice;
                    if (mDevice.getId() == -1)
                    {
                        // The insert supplies a real id, and the login device is read back from
                        // the store by that id.
                        tempDevice = insertDevice2DB(1);
                        if (tempDevice == null)
                        {
                            hindProgressDialog();
                            return;
                        }
                        loginDevice = DeviceManager.instance().getLoginDeviceById(tempDevice.getId());
                    }
                    else
                    {     
                        // Copies the form over the stored device's id, uid, channel count and
                        // preview support, so mDevice stays untouched until the login succeeds.
                        tempDevice = new Device();
                        tempDevice.setId(mDevice.getId());
                        tempDevice.setDeviceName(mDeviceNameEidt.getText().toString().trim());
                        tempDevice.setIp(getIP(mDeviceType));
                        tempDevice.setPort(mPortEdit.getText().toString().trim());
                        tempDevice.setMinPort(mMinPortEdit.getText().toString().trim());
                        tempDevice.setMaxPort(mMaxPortEdit.getText().toString().trim());
                        tempDevice.setSupportPreview(mDevice.isSupportPreview());
                        tempDevice.setUserName(mUsernameEdit.getText().toString().trim());
                        tempDevice.setPassWord(mPasswordEdit.getText().toString().trim());
                        tempDevice.setChannelCount(mDevice.getChannelCount());
                        tempDevice.setUid(mDevice.getUid());
                        tempDevice.setPreviewType(mLiveStreamType);
                        tempDevice.setPlaybackType(mPlaybackStreamType);
                        tempDevice.setDeviceType(getDeviceType(mDeviceType));
                    
                        loginDevice = new  LoginDevice();
                        loginDevice.setDeviceName(tempDevice.getDeviceName());
                        loginDevice.setId(tempDevice.getId());
                        loginDevice.setIp(tempDevice.getIp());
                        loginDevice.setPort(tempDevice.getPort());
                        loginDevice.setUserName(tempDevice.getUserName());
                        loginDevice.setPassWord(tempDevice.getPassWord());
                        loginDevice.setChannelCount(tempDevice.getChannelCount());
                        loginDevice.setDeviceType(tempDevice.getDeviceType());
                        loginDevice.setUid(tempDevice.getUid());
                        loginDevice.setPreviewType(tempDevice.getPreviewTypeInSDK());
                        loginDevice.setPlaybackType(tempDevice.getPlaybackTypeInSDK());
                    }
                             
                    // mDevice still holds the stored settings here, so a session opened with them
                    // is closed if the form changed them, before logging in with the new ones.
                    logoutIfChanged();

                    // The char casts keep both values, since 1024 and 2000 lie within char's 0 to
                    // 65535.
                    T2u.SetPortRange((char)mMin, (char)mMax);
                    LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(loginDevice);
                    // A handle of 0 is treated as a failed login, and the error code in the login
                    // result becomes a localized message.
                    if (loginHandle.getHandle() == 0)
                    {
                        int errorCode = loginHandle.getLoginResult().emErrorCode;
                        String msg = ErrorHelper.getError(errorCode, getActivity());
                        showToast(msg);
                        // For a new device mDevice still has id -1 here, so only the row inserted
                        // above is deleted.
                        if (mDevice.getId() == -1)
                        {
                            DeviceManager.instance().delDeviceById(tempDevice.getId());
                        }
                        hindProgressDialog();
                    }
                    else
                    {           
                        boolean addDevice = false;
                        // Checked before mDevice is replaced, because after the replacement the id
                        // is no longer -1.
                        if (mDevice.getId() == -1)
                        {
                            mDevice = tempDevice;
                            addDevice = true;
                                    
                        }
                        else
                        {
                            // The temporary copy becomes mDevice and then overwrites the stored
                            // row.
                            mDevice = tempDevice;
                            // keeps the channel count the login has just written
                            mDevice.setChannelCount(DeviceManager.instance().getDeviceByID(mDevice.getId()).getChannelCount());
                            DeviceManager.instance().updateDevice(mDevice);
                        }
                        
                        // The live button goes straight to preview; a plain test shows success and
                        // posts 28 for a new device or 29 for an updated one.
                        if (isStartLive){
                            startPreview();
                        }else{
                            showToast(getString(R.string.dev_test_ret_ok));
                            if(addDevice){
                                postToActivity(28, null, R.id.main_fragment);
                            }else{
                                postToActivity(29, null, R.id.main_fragment);
                            }
                        }
                        hindProgressDialog();
                    }
                }
            }.start();
        }
    }

    /**
     * Collects the id of every stored channel of mDevice and posts the list under "channelIds"
     * with event 5.
     */
    private void startPreview(){
        
        
        List<Channel> channels = ChannelManager.instance().getChannelsByDid(mDevice.getId());
        ArrayList<Integer> channelIds = new ArrayList<Integer>();
        for (Channel channel : channels)
        {        
            channelIds.add(channel.getId());                  
        }

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("channelIds", channelIds);
        postToActivity(5, bundle, 0); 
    }
    
    /**
     * Linear search for the position of the item with this id; returns 0 when no item has it.
     * Example: ids 0, 2, 3 give position 2 for id 3 and position 0 for id 1.
     */
    private int getIndexByDeviceType(int devType){
        int index = 0;
        if(mDeviceTypeList != null){
               for(int i = 0; i < mDeviceTypeList.size();i++){
                   if(mDeviceTypeList.get(i).id == devType){
                       index = i;
                       break;
                   }
               }
        }
        return index;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Routes the test button and the live preview button to onTestClick, which differs only in
        // whether preview starts after a successful login.
        switch (id) {
            case R.id.devicemanager_test_btn:
            onTestClick(false);
            break;
            case R.id.devicemanager_livepreview_btn:
            onTestClick(true);
            break;
        }
    }


    /**
     * Receives picker results. "position" is a position in the list and is turned into an id
     * through the item. Case 24 also refreshes the visible fields and the address hint; cases 25
     * and 26 only set the label and the stored choice.
     */
    @Override
    public void handleMessege(int eventId, Bundle bundle)
    {
        // A null bundle is ignored, and event ids other than 24, 25 and 26 fall through without
        // effect.
        if (null != bundle)
        {
            int index = bundle.getInt("position");
            switch (eventId)
            {   
                case 24:
                    mDeviceType = mDeviceTypeList.get(index).id;
                    setUIByDevType(mDeviceType);
                    setAddressHint();
                    break;
               
                case 25:
                    SpinnerItem item = mLiveStreamTypeList.get(index);
                    mLiveStreamText.setText(item.title);
                    mLiveStreamType = item.id;
                    break;
                case 26:
                    item = mPlayStreamTypeList.get(index);
                    mPlaybackStreamText.setText(item.title);
                    mPlaybackStreamType = item.id;
                    break;
            }
        }
    }
}
