/*
 * Hosts the main screen: a title bar, a slide-in function menu built from the list
 * UIUtility.parseDemosXml returns, and one content fragment that switchContent swaps into
 * R.id.main_fragment. onCreate either opens the live preview or, when a push notification starts
 * it, sends the message through checkOrPlay. checkOrPlay may first ask for a password through
 * DialogActivity with request code 115 before PushFragment is shown. mCurrentFunID tracks the
 * current menu entry: menu taps and several go... methods set it and refresh the adapter, which
 * disables that entry's row. Fragments call back through handleFragmentEvent for toasts, progress
 * dialogs, guides and the return to preview, and the back key closes the menu, defers to
 * BaseFragment or asks before exiting.
 */
package com.mm.android.direct.intelbrasPad;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragmentActivity;
import com.mm.android.direct.intelbrasPad.baseclass.IEventHandler;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.intelbrasPad.emap.EMapFragment;
import com.mm.android.direct.intelbrasPad.favorite.FavoriteManagerFragment;
import com.mm.android.direct.intelbrasPad.help.HelpFragment;
import com.mm.android.direct.intelbrasPad.list.ListFragmentManager;
import com.mm.android.direct.intelbrasPad.localFile.LocalFileFragment;
import com.mm.android.direct.intelbrasPad.localFile.LocalFileManager;
import com.mm.android.direct.intelbrasPad.localFile.task.QueryFilesTask;
import com.mm.android.direct.intelbrasPad.localSetting.LocalSettingFragment;
import com.mm.android.direct.intelbrasPad.playback.PlaybackFragment;
import com.mm.android.direct.intelbrasPad.preview.LivePreviewFragment;
import com.mm.android.direct.intelbrasPad.push.PushFragment;
import com.mm.android.direct.intelbrasPad.utility.SDCardUtil;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.List;
import java.util.Map;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity implements IEventHandler {

	/**
	 * Set to the running activity in initDate and cleared in onDestroy.
	 */
	public static MainActivity instance = null;
	/**
	 * Reset to false on every onCreate; onNewIntent sets it to true after it shows a push message.
	 */
	public static boolean mIsPushMode = false;
	
	/**
	 * True while the function menu panel is shown; the menu methods, the back key and
	 * isShowFunView all read it.
	 */
	private boolean mIsFunctionShow = false;
	private MyAdapter mAdapter;
	/**
	 * Menu entries: each map holds an Integer "id" that the click switch and mCurrentFunID use, a
	 * "title", and an "image" resource id stored as text.
	 */
	private List<Map<String, Object>> mDataList;
	private TextView mTitleCenter;
	private ImageView mTitleRight;
	private ImageView mTitleRightEX;
	private ListView mListView;
	private View mListViewLy;
	private Activity mActivity;
	/**
	 * Both animations move the menu panel sideways by its own width; see initDate.
	 */
	private Animation mShowAnimation;
	private Animation mHindAnimation;
	private View mPopWindowBg;
	private GuindManager mGuindManager;
	private ViewStub mLiveGuide;
	/**
	 * Read in onNewIntent, which handles a push intent only while this is non-null and then clears
	 * it.
	 */
	public static String mMsg;
	private boolean isNoAnswerCall;
	/**
	 * Id of the menu entry on screen, following the click switch: 1 live preview, 2 playback, 3
	 * device manager, 4 local files, 5 e-map, 6 favorites, 7 push, 8 local settings, 9 help.
	 */
	private int mCurrentFunID;
	

	public MainActivity(){
	
	}
	public static MainActivity getInstance() {
		if (instance == null) {
			instance = new MainActivity();
		}
		return instance;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_center_layout);
		// initDate must run before initViewElement, because the adapter built in initFunctionList
		// reads the mDataList that initDate loads.
		initDate();
		initViewElement();
		// Starts PushTestService only when the OEM config asks for simulated push and the service
		// has no live instance yet.
		if (PushTestService.instance == null && OEMConfig.instance().getIsNeedSimulatePush()) {
			Intent intent = new Intent();
			intent.setClass(this, PushTestService.class);
			this.startService(intent);  
		}
		// When the boolean extra "type" is set, the launch came from a push notification: the
		// notification with id R.string.app_name is cancelled and the message goes to checkOrPlay
		// instead of the live preview.
		boolean bPush = this.getIntent().getBooleanExtra("type", false);
		if (bPush) {
			NotificationManager notificationManager = (NotificationManager)
					this.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.app_name);
			String msg = this.getIntent().getStringExtra("msg");
			int type = this.getIntent().getIntExtra("pushType", 0);
			isNoAnswerCall = this.getIntent().getBooleanExtra("NoAnswerCall", false);
			// A no-answer call forces push type 3, whatever "pushType" held.
			if (isNoAnswerCall) {
				type=3;
			}
			checkOrPlay(msg, type);
		} else {
			// 进入预览界面
			goLivePreviewFragment(null);
			setListGuide();
			mCurrentFunID = 1;
		}
		// Removing the flag means a later read of this intent no longer sees it as a push launch.
		this.getIntent().removeExtra("type");
		// The local file query starts on every create, in both branches.
		QueryFilesTask task=new QueryFilesTask(LocalFileManager.get(this), null);
		task.execute();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 115 is the password dialog that checkOrPlay starts. On RESULT_OK, the msg and
		// pushType it returns open PushFragment. Any other result finishes the activity and ends
		// the process with System.exit(0).
		if (requestCode == 115) {
			if (resultCode == RESULT_OK) {
				String msg = data.getStringExtra("msg");
				int type = data.getIntExtra("pushType", 0);
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				bundle.putInt("pushType", type);
				goPushConfigFragment(bundle);
			} else {
				finish();
				System.exit(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("fragement","onNewIntent");
		super.onNewIntent(intent);
		UIUtility.initData();
		// setIntent must come first, because every extra below is read through getIntent().
		setIntent(intent);
		boolean vip = this.getIntent().getBooleanExtra("VIP", false);
		if (!vip) {
			boolean bPush = this.getIntent().getBooleanExtra("type", false);
			// A push intent without the "VIP" flag opens PushFragment directly, with no password
			// check like the one checkOrPlay applies. Clearing mMsg afterwards means a repeat of
			// the same intent is ignored until mMsg is set again.
			if (bPush && mMsg != null) {
				NotificationManager notificationManager = (NotificationManager)
						this.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(R.string.app_name);
				String msg = this.getIntent().getStringExtra("msg");
				int type = this.getIntent().getIntExtra("pushType", 0);
				isNoAnswerCall = this.getIntent().getBooleanExtra("NoAnswerCall", false);
				if (isNoAnswerCall) {
					type=3;
				}
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				bundle.putInt("pushType", type);
				goPushConfigFragment(bundle);
				MainActivity.mIsPushMode = true;
				MainActivity.mMsg = null;
			}
		}
	}

	/**
	 * 判断是否需要弹出验证框
	 * @param msg
	 * @param type
	 */
	private void checkOrPlay(String msg, int type) {
		//启动加密验证框
		SharedPreferences passwordSet = getSharedPreferences("dss_password", 0);  
        String password = passwordSet.getString("password", null);       
        // The lock counts as on only when "isOpen" equals 1. In that case DialogActivity, given
        // type 8, receives the stored password plus the push msg and type, and its result comes
        // back to onActivityResult under request 115. Otherwise PushFragment opens at once.
        if (passwordSet.getInt("isOpen", 0) == 1) {
			Intent i = new Intent();
			i.putExtra("type", 8);
			i.putExtra("password", password);
			i.putExtra("msg", msg);
			i.putExtra("pushType", type);
			i.setClass(this.getApplicationContext(), DialogActivity.class);
			this.startActivityForResult(i, 115);
		}else {
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			bundle.putInt("pushType", type);
			goPushConfigFragment(bundle);
		}
	}

	private void initDate() {
		mActivity = this;
		instance = this;
		mIsPushMode = false;
		mGuindManager = GuindManager.instance(mActivity);
		int functionMenu = this.getResources().getDimensionPixelOffset(R.dimen.common_menu_widrh);
		mDataList = UIUtility.parseDemosXml(getApplicationContext());

		// Each animation lasts 300 ms and spans the common_menu_widrh dimension in pixels. For a
		// width of 240 px, show runs from x = -240 to 0 and hide runs from 0 to -240.
		mShowAnimation = new TranslateAnimation(-functionMenu, 0, 0, 0);
		mShowAnimation.setDuration(300);
		mHindAnimation = new TranslateAnimation(0, -functionMenu, 0, 0);
		mHindAnimation.setDuration(300);
	}

	/**
	 * These calls fill the title, menu and popup fields that switchContent, the menu methods and
	 * the adapter dereference later.
	 */
	private void initViewElement() {
		initTitle();
		initFunctionList();
		mPopWindowBg = findViewById(R.id.popWindow_bg);
	}

	private void initTitle() {
		// 左标题处理。
		View titleLayout = findViewById(R.id.title_layout);
		mTitleCenter = (TextView) titleLayout.findViewById(R.id.title_center);
		// The right-side icons are looked up under the center title's parent view, not under
		// titleLayout itself.
		mTitleRight = (ImageView) ((View)mTitleCenter.getParent()).findViewById(R.id.title_right);
		mTitleRightEX = (ImageView) ((View)mTitleCenter.getParent()).findViewById(R.id.title_right_ex);
		ImageView title_left = (ImageView) titleLayout.findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UIUtility.isFastDoubleClick filters rapid repeat taps on the same view id before
				// the left icon toggles the menu.
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					if (mIsFunctionShow) {
						hideMainMenu();
					} else {
						showMainMenu();
					}
				}
			}
		});
	}
	
	public void hideMainMenu(){
		 // Returns early when the menu is already hidden, so callers can call it without checking
		 // first. The panel becomes INVISIBLE, not GONE.
		 if (mIsFunctionShow) {
				mListViewLy.startAnimation(mHindAnimation);
				mListViewLy.setVisibility(View.INVISIBLE);
				mIsFunctionShow = false;
			}
	}

	private void showMainMenu() {
		// Closes the live preview's own list first when that fragment exists, then slides the
		// panel in above the other views.
		if (LivePreviewFragment.instance != null) {
			LivePreviewFragment.instance.hideListView();
		}
		mListViewLy.startAnimation(mShowAnimation);
		mListViewLy.setVisibility(View.VISIBLE);
		mListViewLy.bringToFront();
		mListViewLy.setKeepScreenOn(true);
		mIsFunctionShow = true;
	}

	private void initFunctionList() {
		mListViewLy = findViewById(R.id.function_list_view);
		mListView = (ListView) findViewById(R.id.function_list);
		mAdapter = new MyAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				int id = (Integer) mDataList.get(position).get("id");
				// Tapping the entry already shown only closes the menu. Otherwise the new id is
				// stored before the switch, so the refreshed adapter marks it current. An id
				// outside 1 to 9 changes mCurrentFunID but opens nothing.
				if (mCurrentFunID == id) {
					hideMainMenu();
					return;
				}
				int lastFunID = mCurrentFunID;
				mCurrentFunID = id;
				mAdapter.notifyDataSetChanged();
				switch (id) {
					case 1:
						goLivePreviewFragment(null);
						break;
					case 2:
						// Refused (no SD card, or a full one): the function still shown stays the current one.
						if (!goPlayBackFragment()) {
							mCurrentFunID = lastFunID;
						}
						break;
					case 3:
						goDevManagerFragment();
						break;
					case 4:
						goLocalFileFragment();
						break;
					case 5: 
						goEMapFragment();
						break;
					case 6:
						goFavoriteFragment();
						break;
					case 7: {
						goPushConfigFragment(null);
						break;
					}
					case 8:
						goLocalSettingFragment();
						break;
					case 9:{
						goHelpFragment();
						break;
					}
					default: 
						break;
				}
				// Every tap on a different entry ends by closing the menu.
				hideMainMenu();
			}
		});
		// A tap on the panel outside the list rows also closes the menu.
		mListViewLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mIsFunctionShow) {
					hideMainMenu();
				}
			}
		});
	}

	private void setListGuide() {
		// The guide shows only while GuindManager still has it enabled. A tap on it hides it and
		// turns the flag off, so later calls return here.
		if (!mGuindManager.getListGuideEnable()) {
			return;
		}
		final ViewStub listGuide = (ViewStub) findViewById(R.id.list_guide_layout);
		listGuide.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub arg0, View view) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						listGuide.setVisibility(View.GONE);
						mGuindManager.setListGideEnable(false);
					}
				});
			}
		});
		// inflate() swaps the stub for its layout, so the listener must be registered before this
		// call to see the inflated view.
		listGuide.inflate();
		listGuide.bringToFront();
	}

	public void setLiveGuide(final boolean auto) {
		// With auto true, the guide shows only while it is enabled, and finishing it disables it.
		// With auto false, it always shows and leaves the flag alone.
		if (auto && !mGuindManager.getLiveGuideEnable()) {
			return;
		}

		// The stub is inflated only on the first call and kept in mLiveGuide; later calls just
		// make it visible again.
		if (mLiveGuide == null) {
			mLiveGuide = (ViewStub) findViewById(R.id.live_guide_layout);
			mLiveGuide
					.setOnInflateListener(new ViewStub.OnInflateListener() {
						@Override
						public void onInflate(ViewStub arg0, final View view) {
							// 标签记录当前引导页的步骤
							view.setTag(0);
							final ImageView listView = (ImageView) view.findViewById(R.id.guide_list);
							final ImageView centerView = (ImageView) view.findViewById(R.id.guide_center);
							listView.setVisibility(View.GONE);
							centerView.setVisibility(View.VISIBLE);
							centerView.setImageResource(R.drawable.guide_livepreview_eptz_n);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Each tap moves the step in the tag from 0 to 3 and swaps the
									// image. The tap on step 3 hides the guide and resets to step
									// 0 and the first image, so the next showing starts over. The
									// auto value used here is the one from the call that inflated
									// the stub.
									int id = (Integer) view.getTag();
									switch (id) {
									case 0:
										view.setTag(1);
										centerView
												.setImageResource(R.drawable.guide_livepreview_videoexchange_n);
										break;
									case 1:
										view.setTag(2);
										centerView
												.setImageResource(R.drawable.guide_livepreview_videodelete_n);
										break;
									case 2:
										view.setTag(3);
										centerView
												.setImageResource(R.drawable.guide_livepreview_talk_n);
										break;
									case 3:
										if (auto) {
											mGuindManager
													.setLiveGideEnable(false);
										}
										mLiveGuide.setVisibility(View.GONE);
										view.setTag(0);
										centerView
												.setImageResource(R.drawable.guide_livepreview_eptz_n);
										break;
									default:
										break;
									}
								}
							});
						}
					});
			mLiveGuide.inflate();
		} else {
			mLiveGuide.setVisibility(View.VISIBLE);
		}
		mLiveGuide.bringToFront();
	}

	public void setPlaybackGuide() {
		// Follows the setListGuide pattern for one playback image: it shows only while enabled,
		// and a tap hides it and disables the flag.
		if (!mGuindManager.getPlaybackGuideEnable()) {
			return;
		}
		final ViewStub liveGuide = (ViewStub) findViewById(R.id.playback_guide_layout);
		liveGuide.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub arg0, final View view) {
				final ImageView listView = (ImageView) view
						.findViewById(R.id.guide_list);
				final ImageView centerView = (ImageView) view
						.findViewById(R.id.guide_center);
				listView.setVisibility(View.GONE);
				centerView.setVisibility(View.VISIBLE);
				centerView
						.setImageResource(R.drawable.guide_playback_timescaleenlarge_n);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						liveGuide.setVisibility(View.GONE);
						mGuindManager.setPlaybackGideEnable(false);
					}
				});
			}
		});
		liveGuide.inflate();
		liveGuide.bringToFront();
	}

	/**
	 * Renders mDataList as menu rows and reuses them through ViewHolder. getItem returns null and
	 * getItemId returns 0; the click listener reads mDataList by position instead.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		class ViewHolder {
			TextView title;
			ImageView icon;
			ImageView arrow;
			View view;
		}

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.device_item_desc);
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
				holder.view=(View)convertView.findViewById(R.id.device_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mDataList.get(position).get("title").toString());
			// The "image" value is text, so it is parsed into a resource id.
			holder.icon.setBackgroundResource(Integer.valueOf(mDataList.get(position).get("image").toString()));
			holder.arrow.setVisibility(View.GONE);
			// The icon is resized on every bind to 32 x 32 dp, placed right of device_magin,
			// centered vertically, with a 16 dp right margin.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(UIUtility.dip2px(mActivity, 32), UIUtility.dip2px(mActivity, 32));
			params.addRule(RelativeLayout.RIGHT_OF,R.id.device_magin);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(0, 0, UIUtility.dip2px(mActivity, 16), 0);
			holder.icon.setLayoutParams(params);
			// The current entry's row is disabled and every other row enabled. Both branches set
			// all three views because recycled rows keep their previous state.
			if ((Integer)mDataList.get(position).get("id")!= mCurrentFunID) {
				holder.view.setEnabled(true);
				holder.icon.setEnabled(true);
				holder.title.setEnabled(true);
			}else {
				holder.view.setEnabled(false);
				holder.icon.setEnabled(false);
				holder.title.setEnabled(false);
			}
			return convertView;
		}
	}

	public void switchContent(Fragment fragment) {
		// Every screen change comes through here. Both right title icons are hidden first, so each
		// new fragment starts with them hidden. commitAllowingStateLoss still commits when the
		// activity state has already been saved, but the change may then be lost on restore.
		mTitleRight.setVisibility(View.GONE);
		mTitleRightEX.setVisibility(View.GONE);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.main_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	// 实时监控
	private void goLivePreviewFragment(Bundle bundle) {
		Fragment previewFragment = new LivePreviewFragment();
		// A null bundle leaves the fragment with no arguments; handleFragmentEvent case 5 passes
		// its data through here.
		if (bundle != null) {
			previewFragment.setArguments(bundle);
		}
		switchContent(previewFragment);
	}

	// 远程回放
	private boolean goPlayBackFragment() {
		// After a toast it returns false without switching, either when the SD card is unusable or
		// when SDCardUtil.checkSDCard fails (the full-card message). It returns true once
		// PlaybackFragment is in place.
		if (!SDCardUtil.isSDCardUseable()) {
			this.showToast(R.string.common_msg_no_sdcard);
		} else if (!SDCardUtil.checkSDCard()) {
			this.showToast(R.string.common_msg_sdcard_full);
		} else {
			Fragment previewFragment = new PlaybackFragment();
			switchContent(previewFragment);
			return true;
		}
		return false;
	}

	// 设备管理
	private void goDevManagerFragment() {
		// Only this method and goLocalSettingFragment set the center title in this class.
		mTitleCenter.setText(getString(R.string.fun_dev_manage));
		Fragment devManagerFragment = new DeviceManagerFragment();
		switchContent(devManagerFragment);
	}

	// 本地文件
	private void goLocalFileFragment() {
		Fragment localFileFragment = new LocalFileFragment();
		switchContent(localFileFragment);
	}

	// 电子地图
	private void goEMapFragment() {
		Fragment eMapFragment = new EMapFragment();
		switchContent(eMapFragment);
	}

	// 收藏夹
	private void goFavoriteFragment() {
		Fragment favoriteFragment = new FavoriteManagerFragment();
		switchContent(favoriteFragment);
	}

	// push
	public void goPushConfigFragment(Bundle bundle) {
		// Marks entry 7 current by itself, because onCreate, onNewIntent and onActivityResult
		// reach this without going through the menu. A null bundle is passed straight to
		// setArguments.
		mCurrentFunID = 7;
		mAdapter.notifyDataSetChanged();
		Fragment pushFragment = new PushFragment();
		pushFragment.setArguments(bundle);
		switchContent(pushFragment);
	}

	// 本地设置
	private void goLocalSettingFragment() {
		mTitleCenter.setText(getString(R.string.fun_local_config));
		Fragment localSettingFragment = new LocalSettingFragment();
		switchContent(localSettingFragment);
	}

	// 帮助界面
	public void goHelpFragment(){
		HelpFragment helpFragment = new HelpFragment();
		// Help gets an empty arguments bundle.
		Bundle bundle = new Bundle();
		helpFragment.setArguments(bundle);
		switchContent(helpFragment);
	}
	
	public void showPopBg() {
		// Both popup-background methods skip a null view, so they do nothing if called before
		// initViewElement has run.
		if (mPopWindowBg != null) {
			mPopWindowBg.setVisibility(View.VISIBLE);
		}
	}

	public void hindPopBg() {
		if (mPopWindowBg != null && mPopWindowBg.getVisibility() == View.VISIBLE) {
			mPopWindowBg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps callers of instance away from a destroyed activity.
		instance=null;
		ListFragmentManager.getInstance(this).unInit();
	}

	/**
	 * Fragments post numeric events here. 2 shows the "str" toast, 3 shows a progress dialog with
	 * "str" and "cancelable" (default false), 4 hides it, 5 marks entry 1 and opens the live
	 * preview with data as its arguments, 39 shows the live guide in auto mode, and 40 shows the
	 * playback guide. Cases 2 and 3 ignore null data. Any other id goes to handleMessege on the
	 * BaseFragment found by fragmentId.
	 */
	@Override
	public void handleFragmentEvent(int msgId, Bundle data, int fragmentId) {
		switch (msgId) {
		case 2:
			if (data != null) {
				UIUtility.showToast(mActivity, data.getString("str"));
			}
			break;
		case 3:
			if (data != null) {
				UIUtility.showProgressDialog(mActivity,
						data.getString("str"), data.getBoolean("cancelable", false));
			}
			break;
		case 4:
			UIUtility.hideProgressDialog();
			break;
		case 5:
			mCurrentFunID = 1;
			mAdapter.notifyDataSetChanged();
			goLivePreviewFragment(data);
			break;
		case 39:
			setLiveGuide(true);
			break;
		case 40:
			setPlaybackGuide();
			break;
		default:
			BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager()
			.findFragmentById(fragmentId);
			baseFragment.handleMessege(msgId, data);
			break;
		}
	}

	public boolean isShowFunView() {
		return mIsFunctionShow;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is always consumed. It closes an open menu first; otherwise
		// BaseFragment.onBackKeyDown handles it, and only when that returns false does the exit
		// dialog appear. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (mIsFunctionShow) {
				hideMainMenu();
			} else if (!BaseFragment.onBackKeyDown()) {
				showConfirmDialog();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示退出应用的确认对话框.
	 */
	private void showConfirmDialog() {
		// exit() runs only from this dialog's confirm listener.
		showConfirmAndCancelDialog(this, R.string.common_msg_exit_app, new MyAlertDialog.OnClickListener(){
			@Override
			public void onClick(MyAlertDialog dialog, int id){
				exit();
			}
		});
	}
	
	private void exit() {
		// Stops PushTestService only when it is running and PushTestService.startPush is false.
		// INetSDK.Cleanup runs next, then finish and System.exit(0) end the process.
		if (PushTestService.instance != null && !PushTestService.startPush) {
			PushTestService.instance.stopSelf();
		}
		INetSDK.Cleanup();
		finish();
		System.exit(0);
	}
}
