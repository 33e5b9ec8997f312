/*
 * Runs a two-pane device manager. The left side has a pull-to-refresh list of stored devices plus
 * "add device" and "import cloud device" rows, and the right side is a child container
 * (right_fragment) whose content switchContent swaps. Devices come from
 * DeviceManager.instance().getAllDevice() and are wrapped in ListItem objects in mItems; the
 * adapter reads mItems, and the entry whose enable flag is false is drawn as the selected device.
 * mCurDevPosition holds that entry's index, or -1 while the empty pane is shown. Cloud account
 * data comes from the "dss_config" preferences. LocalDeviceManager reports login and delete
 * results through mHandler, while child fragments drive list changes by calling handleMessege with
 * event ids.
 */
package com.mm.android.direct.intelbrasPad.deviceManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.push.CommonSpinnerFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.android.direct.intelbrasPad.widget.pullListView.PullToRefreshListView;
import com.mm.android.direct.intelbrasPad.widget.pullListView.PullToRefreshListView.OnRefreshListener;
import com.mm.android.solution.ddns.DDNSDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerFragment extends BaseFragment implements OnClickListener,OnItemLongClickListener,OnRefreshListener {
	
	/**
	 * Built with mHandler, so its results arrive there as message 101 (cloud login) and 38 (device
	 * removed).
	 */
	private LocalDeviceManager mDeviceManager;
	
	private View mImportDeviceBtn;
	private View mAddDeviceBtn;
	
	private ImageView mAddDevImageView;
	private ImageView mAccountSettingBtn;
	private ImageView mImportDeviceImageView;
	private TextView mAddDeVTextView;
	private TextView mImportDeViewText;
	
	private PopupWindow mAccountSettingWindow;
	private PullToRefreshListView mDeviceListView;
	private MyAdapter mMyAdapter;
	/**
	 * Replaced by a new list on every reload rather than refilled; the adapter reads this field on
	 * each call, so it always sees the current list.
	 */
	private List<ListItem> mItems;
	/**
	 * Index into mItems of the device whose settings fill the right pane; -1 means no device is
	 * selected.
	 */
	private int mCurDevPosition;
	private View mRootView;
	/**
	 * Starts from the saved auto-login flag and afterwards tracks whether the import row shows a
	 * signed-in account.
	 */
	private boolean mIsLogin = false;
	
	private SharedPreferences mPreferences;
	private String mAccount;
	private String mPassword;
	/**
	 * Account type 0 or 4 hides the modify-password button, and 1 selects the QUICK_MODIFYPSD
	 * page; any other value opens DH_MODIFYPSD.
	 */
	private int mAccountType;
	
	private static final String QUICK_MODIFYPSD = "http://www.portal-b.example";
	private static final String DH_MODIFYPSD = "http://www.portal-a.example";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.device_manager_fragment_layout, container, false);
		initDate();
		initViewElement(mRootView);
		// Picks the first right pane: the empty placeholder when there are no devices, otherwise
		// the settings of the first device.
		if (mItems.size() == 0) {
			goToEmptyFragment();
		}else {
			goToFirstDevSettingFragment();
		}
		return mRootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Code 101 passes the "request" extra to an open
		// DeviceEditFragment as its serial number, and code 108 forwards event 14 to whatever
		// child is shown.
		switch (resultCode) {
		case 101:
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
			if (fragment != null && fragment instanceof DeviceEditFragment) {
				String sn = data.getStringExtra("request");
				((DeviceEditFragment)fragment).setSN(sn);
			}
			break;
		case 108:
			BaseFragment baseFragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.right_fragment);
			if (baseFragment != null) {
				baseFragment.handleMessege(14, null);
			}
			break;
		default:
			break;
		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup was placed at coordinates computed for the old layout, so it is closed on
		// rotation and not left in the wrong place.
		if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
			mAccountSettingWindow.dismiss();
		}
	}

	/**
	 * Must run before initViewElement, which uses mItems, mMyAdapter and mPreferences. mHandler is
	 * a field initializer, so it already exists when passed here.
	 */
	private void initDate(){
		mDeviceManager = new LocalDeviceManager(getActivity(), mHandler);
		List<Device> devices = DeviceManager.instance().getAllDevice();
		mItems = ListItem.getItems(devices);
		mMyAdapter = new MyAdapter(getActivity());
		mPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		mAccount = mPreferences.getString("ddnsName", "");
		mPassword = mPreferences.getString("ddnsPassword", "");
		mAccountType = mPreferences.getInt("ddnsType", 0);
		mIsLogin = mPreferences.getBoolean("ddnsAutoLogin", false);
	}
	
	private void initViewElement(View view){
		initTitle();
		mAddDeviceBtn = view.findViewById(R.id.devicemanager_adddevice_btn);
		mAddDeVTextView = (TextView)mAddDeviceBtn.findViewById(R.id.device_item_desc);
		mAddDevImageView = (ImageView)mAddDeviceBtn.findViewById(R.id.device_icon);
		ImageView arrowImageView = (ImageView) mAddDeviceBtn.findViewById(R.id.device_arrow);
		
		mImportDeviceBtn = view.findViewById(R.id.devicemanager_inportdevice_btn);
		mImportDeViewText = (TextView)mImportDeviceBtn.findViewById(R.id.device_item_desc);
		mImportDeviceImageView = (ImageView)mImportDeviceBtn.findViewById(R.id.device_icon);
		// The arrow of the import row is reused as the account-settings button; onClick checks its
		// visibility to choose between the popup and the import page.
		mAccountSettingBtn = (ImageView) mImportDeviceBtn.findViewById(R.id.device_arrow);
		mDeviceListView = (PullToRefreshListView) view.findViewById(R.id.devicemanager_listview);
		
		mAddDeVTextView.setText(R.string.dev_add_device);
		mAddDevImageView.setBackgroundResource(R.drawable.cameralist_addcamera);
		arrowImageView.setVisibility(View.GONE);
		mImportDeViewText.setText(R.string.dev_import_cloud_dev);
		mImportDeviceImageView.setBackgroundResource(R.drawable.devicemanager_importdev);
		mAccountSettingBtn.setImageResource(R.drawable.devicemanager_setting);
		mAccountSettingBtn.setVisibility(View.GONE);
		
		initSettingWindow();
		// Runs after the views are found because it rewrites the import row's icon and text for
		// the saved login state.
		setCloudAccount(mIsLogin);
		mAddDeviceBtn.setOnClickListener(this);
		mImportDeviceBtn.setOnClickListener(this);
		mDeviceListView.setAdapter(mMyAdapter);
		
		mDeviceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (UIUtility.isFastDoubleClick(view.getId())) {
					return;
				}
				cleanFragment();
				// list positions are shifted by the pull-to-refresh header
				int n = position - 1;
				// For example, a tap on the first device row arrives as position 1 and gives n =
				// 0.
				Device device = mItems.get(n).device;
				Fragment fragment = new DeviceSettingFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", device.getId());
				fragment.setArguments(bundle);
				switchDevice(n);
				mItems.get(n).enable = false;
				mMyAdapter.notifyDataSetChanged();
			}
		});
		mDeviceListView.setOnItemLongClickListener(this);
		mDeviceListView.setonRefreshListener(this);
		// Header dividers are drawn only when there are devices below the header.
		if (mItems.size() > 0) {
			mDeviceListView.setHeaderDividersEnabled(true);			
		}else {
			mDeviceListView.setHeaderDividersEnabled(false);
		}
	}
	
	private void initTitle(){
		View titleLayout = getActivity().findViewById(R.id.title_layout);
		ImageView titleRight = (ImageView) titleLayout.findViewById(R.id.title_right);
		titleRight.setVisibility(View.GONE);
		ImageView titleLeftEx = (ImageView) titleLayout.findViewById(R.id.title_right_ex);
		titleLeftEx.setVisibility(View.GONE);
		TextView titleCenter = (TextView) titleLayout.findViewById(R.id.title_center);
		titleCenter.setText(R.string.fun_dev_manage);
	}
	
	private void initSettingWindow(){
		// The popup height read here is read again in onSettingClick to centre the window on the
		// row.
		int w = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_width);
		int h = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_height);
		View contentView=LayoutInflater.from(getActivity()).inflate(R.layout.device_manager_import_setting_layout, null);
		mAccountSettingWindow = new PopupWindow(contentView,w,h);
		mAccountSettingWindow.setOutsideTouchable(true);
		// A background drawable is set so that setOutsideTouchable(true) actually dismisses the
		// window on outside touches.
		mAccountSettingWindow.setBackgroundDrawable(new BitmapDrawable());
		mAccountSettingWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Removes the dimmed backdrop that onSettingClick turns on, whatever way the popup
				// was closed.
				MainActivity.getInstance().hindPopBg();
			}
		});
		View psdModifyBtn = contentView.findViewById(R.id.devicemanager_modifypassword_btn);
		View logoutBtn = contentView.findViewById(R.id.devicemanager_logout_btn);
		psdModifyBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);

	}
	
	/**
	 * Rebuilds the popup if needed, then shows the modify-password button only for account types
	 * other than 0 and 4.
	 */
	private void setSettingWindowUI(int accountType){
		if (mAccountSettingWindow == null) {
			initSettingWindow();
		}
		View psdModifyBtn = mAccountSettingWindow.getContentView().findViewById(R.id.devicemanager_modifypassword_btn);
		switch (accountType) {
		case 0:
		case 4:
			psdModifyBtn.setVisibility(View.GONE);
			break;
		default:
			psdModifyBtn.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * In effect selects index 0 through switchDevice, which builds and shows the settings pane
	 * itself.
	 */
	private void goToFirstDevSettingFragment(){
		if (mItems.size() == 0) {
			return;
		}
		Device device = mItems.get(0).device;
		Fragment fragment = new DeviceSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("deviceId", device.getId());
		fragment.setArguments(bundle);
		switchDevice(0);
	}
	
	private void goToEmptyFragment(){
		// With -1 as the current index, switchDevice ignores later reselects (event 8) until a
		// real device is chosen.
		mCurDevPosition = -1;
		setAddDevItemEnable(true);
		setImportDevItemEnable(true);
		Fragment fragment = new DeviceEmptyFragment();
		switchContent(fragment);
	}

	/**
	 * Confirming logs the account out and opens the import page so the user can sign in again with
	 * a new password.
	 */
	private void showPsdErrorDialog(){
		showConfirmAndCancelDialog(getActivity(), R.string.common_msg_pwd_modify_login_error, new MyAlertDialog.OnClickListener() {
			
			@Override
			public void onClick(MyAlertDialog dialog, int id) {
				onLogoutClick();
				onImportDevClick(mImportDeviceBtn);
			}
		});
	}
	
	/**
	 * Marks every row enabled so no device looks selected while the add or import pane is shown;
	 * mCurDevPosition is left unchanged.
	 */
	private void clearDevice(){
		if (mItems == null || mItems.size() == 0) {
			return;
		}
		for (ListItem item : mItems) {
			item.enable = true;
		}
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
	}
	
	private void setAddDevItemEnable(boolean enabled){
		mAddDeviceBtn.setEnabled(enabled);
		mAddDeVTextView.setEnabled(enabled);
		mAddDevImageView.setEnabled(enabled);
	}
	
	private void setImportDevItemEnable(boolean enabled){
		mImportDeviceBtn.setEnabled(enabled);
		mImportDeViewText.setEnabled(enabled);
		mImportDeviceImageView.setEnabled(enabled);
		mAccountSettingBtn.setEnabled(enabled);
	}
	
	/**
	 * Selects the device at a given mItems index. An out-of-range index such as -1 is ignored, and
	 * an empty list falls back to the empty pane. Every row is re-enabled before the chosen one is
	 * cleared, so exactly one row looks selected.
	 */
	private void switchDevice(int position){
		if (mItems.size() == 0) {
			goToEmptyFragment();
			return;
		}
		if (position >= mItems.size() || position < 0) {
			return;
		}
		setAddDevItemEnable(true);
		setImportDevItemEnable(true);
		for(ListItem item : mItems){
			item.enable = true;
		}
		mItems.get(position).enable = false;
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
		mCurDevPosition = position;
		mDeviceListView.setSelection(mCurDevPosition);
		
		Device device = mItems.get(position).device;
		Fragment fragment = new DeviceSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("deviceId", device.getId());
		fragment.setArguments(bundle);
		switchContent(fragment);
	}
	
	/**
	 * commitAllowingStateLoss lets the pane change even after the activity saved its state, for
	 * example when called from mHandler; the change may then be lost if the state is restored.
	 */
	private void switchContent(Fragment f) {
		FragmentTransaction oldFg = getChildFragmentManager().beginTransaction();
		oldFg.replace(R.id.right_fragment,f);
		oldFg.commitAllowingStateLoss();	
	}
	
	/**
	 * Reloads all devices from the database and selects the last entry, which is the one just
	 * appended.
	 */
	private void refreshDeviceList(){
		if (mItems != null) {
			mItems.clear();
			mItems = ListItem.getItems(DeviceManager.instance().getAllDevice());
		}
		if (mItems.size() == 0) {
			mDeviceListView.setHeaderDividersEnabled(false);
		}else {
			mDeviceListView.setHeaderDividersEnabled(true);			
		}
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
		if (mItems != null && mItems.size() > 0) {
			switchDevice(mItems.size() - 1);	
		}
	}
	
	/**
	 * Re-reads the selected device by id after an edit so its row shows the new name and icon
	 * while the selection stays in place.
	 */
	private void updateDevice(){
		if (mItems == null || mMyAdapter == null) {
			return;
		}
		ListItem curItem = mItems.get(mCurDevPosition);
		if (curItem != null) {
			Device device = DeviceManager.instance().getDeviceByID(curItem.device.getId());
			curItem.device = device;
			mMyAdapter.notifyDataSetChanged();
			mDeviceListView.setSelection(mCurDevPosition);
		}
	}
	
	/**
	 * Reloads the list and marks the last entry selected without replacing the right pane, so the
	 * add/edit fragment stays on screen.
	 */
	private void addDevice(){
		setAddDevItemEnable(true);
		setImportDevItemEnable(true);
		if (mItems != null) {
			mItems.clear();
			mItems = ListItem.getItems(DeviceManager.instance().getAllDevice());
		}
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
		if (mItems != null && mItems.size() > 0) {
			ListItem newItem = mItems.get(mItems.size() - 1);
			for (ListItem item : mItems) {
				item.enable = true;
			}
			newItem.enable = false;
			if (mMyAdapter != null) {
				mMyAdapter.notifyDataSetChanged();
			}
			mCurDevPosition = mItems.size() - 1;
			mDeviceListView.setSelection(mCurDevPosition);
		}
	} 
	
	/**
	 * Expects an mItems index; callers that start from a list position subtract the header row
	 * first. Completion comes back as message 38 with the index in arg1.
	 */
	private void deleteDevice(int position){
		if (mDeviceManager != null) {
			Device device = (Device) mMyAdapter.getItem(position);
			mDeviceManager.deleteDevice(device, position);
		}
	}
	
	/**
	 * Runs after a deletion: it reloads the shrunken list and selects the neighbouring device, or
	 * shows the empty pane when none is left.
	 */
	private void showNextDevice(int position){
		if (mItems != null) {
			mItems.clear();
			mItems = ListItem.getItems(DeviceManager.instance().getAllDevice());
		}
		if (mItems.size() == 0) {
			mDeviceListView.setHeaderDividersEnabled(false);
		}else {
			mDeviceListView.setHeaderDividersEnabled(true);			
		}
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
		
		ListItem nextItem = getNextDevice(position);
		if(nextItem == null){
			goToEmptyFragment();
		}else{
			Fragment fragment = new DeviceSettingFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", nextItem.device.getId());
			fragment.setArguments(bundle);
			switchDevice(mItems.indexOf(nextItem));
		}
	}
	
	/**
	 * Works on the reloaded list. If the current device was deleted, the device that moved into
	 * its index is chosen, or the last one if it was at the end (3 devices, current 2, delete 2 →
	 * index 1). A deletion after the current device keeps the index. A deletion before it moves
	 * the index down by one (current 2, delete 0 → 1, the same device).
	 */
	private ListItem getNextDevice(int position){		
		ListItem item = null;
		if (mItems == null || mItems.size() == 0) {
			mCurDevPosition = -1;
			return item;
		}
		if(position == mCurDevPosition){
			if(mItems.size() > position){
				item = mItems.get(position);
			}else{
				item = mItems.get(mItems.size() - 1);				
			}				
		}else if(position > mCurDevPosition){
			item = mItems.get(mCurDevPosition); 
		}else if(position < mCurDevPosition){				
			mCurDevPosition = mCurDevPosition -1;
			item = mItems.get(mCurDevPosition); 
		}
		return item;
	}
	
	/**
	 * The account name is read back from preferences here rather than from mAccount.
	 */
	private void setCloudAccount(boolean isLogin){
		if (isLogin) {
			String accountStr = mPreferences.getString("ddnsName", "");
			mImportDeviceImageView.setBackgroundResource(R.drawable.devicemanager_username);
			mImportDeViewText.setText(accountStr);
			mAccountSettingBtn.setVisibility(View.VISIBLE);
			mIsLogin = true;
		}else {
			mImportDeviceImageView.setBackgroundResource(R.drawable.devicemanager_importdev);
			mImportDeViewText.setText(getString(R.string.dev_import_cloud_dev));
			mAccountSettingBtn.setVisibility(View.GONE);
			mIsLogin = false;
		}
	}
	
	/**
	 * "editType" = "add" tells DeviceEditFragment to create a new device, and the add row is
	 * disabled while that pane is open.
	 */
	private void onAddDevClick(View view){
		setAddDevItemEnable(false);
		setImportDevItemEnable(true);
		clearDevice();
		Fragment fragment = new DeviceEditFragment();
		Bundle bundle = new Bundle();
		bundle.putString("editType", "add");
		bundle.putInt("titleTheme", 0);
		fragment.setArguments(bundle);
		switchContent(fragment);
	}
	
	private void onImportDevClick(View view){
		setImportDevItemEnable(false);
		setAddDevItemEnable(true);
		clearDevice();
		Fragment fragment = new DeviceImportCloudFragment();
		switchContent(fragment);
	}
	
	/**
	 * Places the popup just right of the row and centres it vertically on it: row top 300, row
	 * height 60 and window height 200 give y = 300 − (200 − 60) / 2 = 230.
	 */
	private void onSettingClick(View view){
		setSettingWindowUI(mAccountType);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int winHeight = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_height);
		int x = view.getRight() + 5;
		int y = location[1] - (winHeight - view.getHeight()) / 2;
		mAccountSettingWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x, y);
		MainActivity.getInstance().showPopBg();
	}
	
	/**
	 * Closes the popup and opens the password page for the account type in an external viewer via
	 * ACTION_VIEW; type 1 gets the QUICK page, all others the DH page.
	 */
	private void onPsdSettingClick(){
		if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
			mAccountSettingWindow.dismiss();
		}
		String rul = DH_MODIFYPSD;
		switch (mAccountType) {
		case 1:
			rul = QUICK_MODIFYPSD;
			break;
		case 2:
			rul = DH_MODIFYPSD;
			break;
		default:
			break;
		}
		Intent intent = new Intent();  
		intent.setAction("android.intent.action.VIEW");    
		Uri uri = Uri.parse(rul);   
		intent.setData(uri);  
		startActivity(intent);
	}
	
	/**
	 * Clears the saved password and auto-login flag but keeps the account name, so the import row
	 * goes back to its signed-out look.
	 */
	private void onLogoutClick(){
		Editor editor = mPreferences.edit();
		editor.putString("ddnsPassword", "");
		editor.putBoolean("ddnsAutoLogin", false);
		editor.commit();
		
		setCloudAccount(false);
		if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
			mAccountSettingWindow.dismiss();
		}
	}
	
	/**
	 * When logged in, a fresh login fetches the cloud list and message 101 ends the refresh.
	 * Otherwise a toast is shown and the spinner is stopped here, since no message will arrive.
	 */
	private void onRefreshCloudList(){
		if (mIsLogin) {
			List<DDNSDevice> deviceList = new ArrayList<DDNSDevice>();
			mDeviceManager.login(deviceList, mAccount, mPassword, mAccountType, mIsLogin);
		}else {
			showToast(R.string.ddns_dev_refresh);
			mDeviceListView.onRefreshComplete();
		}
	}
	
	/**
	 * Entry point for events from child panes. 6 stores new cloud credentials, 7 deletes the
	 * selected device, 8 reselects it, 27 reloads and selects the last device, 28 adds, 29
	 * updates. A fixed group of ids is passed straight on to the right-hand child.
	 */
	@Override
	public void handleMessege(int eventId, Bundle bundle){
		switch (eventId) {
		case 6:
			setCloudAccount(true);
			if (bundle != null) {
				mAccount = bundle.getString("cloudAccount");
				mAccountType = bundle.getInt("cloudAccountType");
				mPassword = bundle.getString("cloudPas");
			}
			break;
		case 7:
			deleteDevice(mCurDevPosition);
			break;
		case 8:
			switchDevice(mCurDevPosition);
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 24:
		case 25:
		case 26:
		case 30:
				// Relays the event unchanged to whichever BaseFragment currently fills the right
				// pane.
				BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.right_fragment);
				baseFragment.handleMessege(eventId, bundle);
			break;
		case 27:
			refreshDeviceList();
			break;
		case 28:
			addDevice();
			break;
		case 29:
			updateDevice();
			break;
		default:
			break;
		}
	}
	
	/**
	 * device handler
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is hidden are dropped, so their results
			// never reach the list.
			if (!isVisible()) {
				return;
			}
			switch (msg.what) {
			case 101:
				// The refresh spinner stops whatever the login result is.
				mDeviceListView.onRefreshComplete();
				// arg1 0 means success, with obj a Boolean saying whether to reload the list; 1
				// gives an empty-list toast, 2 a password-error dialog, and -1 a timeout toast.
				if (msg.arg1 == 0) {
					mIsLogin = true;
					setCloudAccount(mIsLogin);
					boolean isRefresh = (Boolean) msg.obj;
					if (isRefresh) {
						refreshDeviceList();
					}
				}else {
					int notifyStrId = 0;
					switch (msg.arg1) {
					case 1:
						notifyStrId = R.string.ddns_empty_dev;
						showToast(notifyStrId);
						break;
					case 2:
						showPsdErrorDialog();
						break;
					case -1:
						notifyStrId = R.string.common_msg_request_timeout;
						showToast(notifyStrId);
						break;
					default:
						break;
					}
				}
				break;
			case 38:
				int position = msg.arg1;
				showNextDevice(position);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (UIUtility.isFastDoubleClick(id)) {
			return;
		}
		switch (id) {
		case R.id.devicemanager_adddevice_btn:
			cleanFragment();
			onAddDevClick(v);
			break;
		case R.id.devicemanager_inportdevice_btn:
			// When signed in, the import row opens the account popup instead of the import page.
			if (mAccountSettingBtn.getVisibility() == View.VISIBLE) {
				onSettingClick(v);
			}else {				
				cleanFragment();
				onImportDevClick(v);
			}
			break;
		case R.id.devicemanager_modifypassword_btn:
			onPsdSettingClick();
			break;
		case R.id.devicemanager_logout_btn:
			onLogoutClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes any open CommonSpinnerFragment, removes the current right-hand child and pops the
	 * child back stack so the next pane starts fresh.
	 */
	private void cleanFragment(){
		if (CommonSpinnerFragment.instance != null) {
			CommonSpinnerFragment.instance.goBack();
		}
		FragmentTransaction oldFg = getChildFragmentManager().beginTransaction();
		Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
		oldFg.remove(oldFragment);
		oldFg.commitAllowingStateLoss();	
		getChildFragmentManager().popBackStack();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (mDeviceManager != null) {
			// Subtracts the pull-to-refresh header row, as in the item click handler.
			int n = position - 1;
			deleteDevice(n);			
		}
		// Returning true consumes the long press so no item click follows it.
		return true;
	}
	
	@Override
	public void onRefresh() {
		onRefreshCloudList();
	}
	
	/**
	 * Pairs a device with its row state; enable == false marks the selected device, drawn in the
	 * disabled look.
	 */
	static class ListItem {
		public boolean enable = false;
		public Device device;

		public ListItem(boolean enable, Device device) {
			this.enable = enable;
			this.device = device;
		}

		/**
		 * Every item starts enabled, so a new list has no selection until switchDevice or
		 * addDevice sets one.
		 */
		public static List<ListItem> getItems(List<Device> devices) {
			List<ListItem> items = new ArrayList<DeviceManagerFragment.ListItem>();
			for (Device device : devices) {
				ListItem item = new ListItem(true, device);
				items.add(item);
			}
			return items;
		}
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position).device;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id arguments passed to the list listeners carry no
			// information.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered and caches its child views in a
			// ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.rootView = convertView.findViewById(R.id.device_item_layout);
				holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Device device = mItems.get(position).device;
			holder.title.setText(device.getDeviceName());
			holder.arrow.setVisibility(View.GONE);
			// A device with no user name gets the error icon.
			if (device.getUserName() == null) {
				holder.icon.setBackgroundResource(R.drawable.devicemanager_device_error);
			} else {
				holder.icon.setBackgroundResource(R.drawable.devicemanager_device);
			}
			// The row's enable flag drives the disabled look that marks the selected device.
			boolean enable = mItems.get(position).enable;
			holder.title.setEnabled(enable);
			holder.icon.setEnabled(enable);
			holder.rootView.setEnabled(enable);
			return convertView;
		}
		
		class ViewHolder {
			TextView title;
			ImageView icon;
			ImageView arrow;
			View rootView;
		}
	}
	
}
