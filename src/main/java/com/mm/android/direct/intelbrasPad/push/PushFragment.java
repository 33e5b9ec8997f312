/*
 * Hosts the push section. On the left are two entries, event list and push config, each built
 * twice with _l and _p suffixes and selected together. On the right is a container showing
 * PushMessageFragment or PushListFragment. Before the view is built, an incoming "msg" argument is
 * stored in the "pushMessage" preferences, and "isRepush" chooses which child opens first. The
 * fragment registers as the push-receive listener in onCreate and clears it in onDestroy. Arrivals
 * either notify the main fragment or bump the unread badges. Messages from the activity update the
 * badges (22), switch the layout (31) or are passed to the child.
 */
package com.mm.android.direct.intelbrasPad.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.PushTestService;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.c2dm.C2DMReceiver;
import com.mm.android.direct.intelbrasPad.c2dm.C2DMReciveListenter;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.db.PushMessageManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

public class PushFragment extends BaseFragment implements C2DMReciveListenter {
	
	private View mEventListBtn_l;
	
	private View mPushConfigBtn_l;
	
	private TextView mEventNumberTextView_l;
	
	private View mEventListBtn_p;
	
	private View mPushConfigBtn_p;
	
	private TextView mEventNumberTextView_p;
	
	private View diliver;
	
	private ImageView shadow;
	
	private View right_fragment;
	
	private View left_listview;

	/**
	 * Set from the "isRepush" argument in initDate. It decides both the first child fragment and
	 * the first selected entry.
	 */
	private boolean mIsShowConfigList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is registered through the receiver class itself. onDestroy clears it with
		// null, so arrivals after that no longer reach this fragment.
		C2DMReceiver.setReciveListener(this);
		if(OEMConfig.instance().getIsNeedSimulatePush()){
			PushTestService.setReciveListener(this);
		}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.push_fragment_layout,
				container, false);
		// initDate has to run first, because it sets mIsShowConfigList, which the choice below
		// reads.
		initDate();
		initViewElement(view);
		Fragment fragment ;
		if (mIsShowConfigList) {
			fragment = new PushListFragment();
		} else {
			fragment = new PushMessageFragment();
			// Only the message list gets this fragment's arguments, so a pending "msg" is passed
			// on to it.
			fragment.setArguments(getArguments());
		}
		switchContent(fragment);
		
		return view;
	}
	
	private void initDate(){

    	Bundle bundle = getArguments();
        if (null != bundle) {
            String msg = bundle.getString("msg");
            mIsShowConfigList = bundle.getBoolean("isRepush", false);
            if(null != msg){
            	try {
            		SharedPreferences sp = getActivity().getSharedPreferences("pushMessage",
    						Context.MODE_PRIVATE);
    				String[] pushMsg = msg.split("::");
    				// Index 7 is used as the storage key, so the message needs at least eight
    				// fields. A shorter message throws, the catch below swallows it, and nothing
    				// is stored.
    				String strPushId = pushMsg[7];
    				// Replaces the last "::" field with "1". For example, "a::b::0" becomes
    				// "a::b::1".
    				String newMsg = msg.substring(0,msg.lastIndexOf("::")) + "::1";
    				SharedPreferences.Editor edit = sp.edit();
    				// When "first" has never been written, the message is stored under key "0" and
    				// the counters are set to first=0 and last=1. Otherwise it is stored under its
    				// push id.
    				if(sp.getInt("first", -1) == -1){
    					edit.putString(String.valueOf(0), newMsg);
    					edit.putInt("first", 0);
    					edit.putInt("last", 1);
    				}else{
    					// Both branches put the same value, so an existing entry with this id is
    					// overwritten.
    					if(null == sp.getString(strPushId, null)){
    						edit.putString(strPushId, newMsg);
    					}else{
    						edit.putString(strPushId, newMsg);
    					}
    				}
    				// commit writes synchronously, so the stored message is in the preferences
    				// before the child list is built.
    				edit.commit();
    				String alarmType = pushMsg[3];
    				if (alarmType.equals("StorageNotExist")) {
                        
                    }else if (alarmType.equals("StorageLowSpace")) {
                    }else if (alarmType.equals("StorageFailure")) {
                    }
            	} catch (Exception e) {
    				e.printStackTrace();
    			}
            }

        }
	}
	
	/**
	 * 初始化View元素
	 */
	private void initViewElement(View view) {
		// initTitle reads views from the activity's own layout, so R.id.title_layout must exist
		// there.
		initTitle();
		mEventListBtn_l = view.findViewById(R.id.infopush_enventlist_btn_l);
		TextView eventListTextView_l = (TextView)mEventListBtn_l.findViewById(R.id.device_item_desc);
		ImageView eventListImageView_l = (ImageView)mEventListBtn_l.findViewById(R.id.device_icon);
		mEventListBtn_l.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		mEventNumberTextView_l = (TextView)mEventListBtn_l.findViewById(R.id.device_item_number);
		// The unread badge starts visible. handleMessege hides it when message 22 finds a count of
		// zero.
		mEventNumberTextView_l.setVisibility(View.VISIBLE);
		
		mEventListBtn_p = view.findViewById(R.id.infopush_enventlist_btn_p);
		TextView eventListTextView_p = (TextView)mEventListBtn_p.findViewById(R.id.device_item_desc);
		ImageView eventListImageView_p = (ImageView)mEventListBtn_p.findViewById(R.id.device_icon);
		mEventListBtn_p.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		mEventNumberTextView_p = (TextView)mEventListBtn_p.findViewById(R.id.device_item_number);
		mEventNumberTextView_p.setVisibility(View.VISIBLE);
		
		mPushConfigBtn_l = view.findViewById(R.id.infopush_pushconfig_btn_l);
		TextView pushConfigTextView_l = (TextView)mPushConfigBtn_l.findViewById(R.id.device_item_desc);
		ImageView pushConfigImageView_l = (ImageView)mPushConfigBtn_l.findViewById(R.id.device_icon);
		mPushConfigBtn_l.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		
		mPushConfigBtn_p = view.findViewById(R.id.infopush_pushconfig_btn_p);
		TextView pushConfigTextView_p = (TextView)mPushConfigBtn_p.findViewById(R.id.device_item_desc);
		ImageView pushConfigImageView_p = (ImageView)mPushConfigBtn_p.findViewById(R.id.device_icon);
		mPushConfigBtn_p.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		
		diliver = view.findViewById(R.id.diliver);
		shadow = (ImageView) view.findViewById(R.id.shadow);
		right_fragment = view.findViewById(R.id.right_fragment_ly);
		left_listview = view.findViewById(R.id.left_list_ly_l);
		
		eventListTextView_l.setText(R.string.fun_event_list);
		eventListTextView_p.setText(R.string.fun_event_list);
		eventListImageView_l.setBackgroundResource(R.drawable.push_body_alarmmessage);
		eventListImageView_p.setBackgroundResource(R.drawable.push_body_alarmmessage);
		
		pushConfigTextView_l.setText(R.string.fun_push_config);
		pushConfigTextView_p.setText(R.string.fun_push_config);
		pushConfigImageView_l.setBackgroundResource(R.drawable.push_body_pushsetting);
		pushConfigImageView_p.setBackgroundResource(R.drawable.push_body_pushsetting);
		
		// Every entry listener updates both copies of both entries, so the _l and _p views always
		// share one selection state.
		mEventListBtn_l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					mPushConfigBtn_l.setSelected(false);
					mPushConfigBtn_p.setSelected(false);
					
					mEventListBtn_l.setSelected(true);
					mEventListBtn_p.setSelected(true);
					
					PushMessageFragment fragment = new PushMessageFragment();
					switchContent(fragment);
				}
			}
		});
		mEventListBtn_p.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					mPushConfigBtn_l.setSelected(false);
					mPushConfigBtn_p.setSelected(false);
					
					mEventListBtn_l.setSelected(true);
					mEventListBtn_p.setSelected(true);
					
					PushMessageFragment fragment = new PushMessageFragment();
					switchContent(fragment);
				}
			}
		});

		mPushConfigBtn_l.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					
					mEventListBtn_l.setSelected(false);
					mEventListBtn_p.setSelected(false);
					
					mPushConfigBtn_l.setSelected(true);
					mPushConfigBtn_p.setSelected(true);
					
					PushListFragment fragment = new PushListFragment();
					switchContent(fragment);
				}
			}
		});
		mPushConfigBtn_p.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick(v.getId())) {
					
					mEventListBtn_l.setSelected(false);
					mEventListBtn_p.setSelected(false);
					
					mPushConfigBtn_l.setSelected(true);
					mPushConfigBtn_p.setSelected(true);
					
					PushListFragment fragment = new PushListFragment();
					switchContent(fragment);
				}
			}
		});
		// The first selection matches the child chosen in onCreateView.
		if (mIsShowConfigList) {
			mEventListBtn_l.setSelected(false);
			mEventListBtn_p.setSelected(false);
			
			mPushConfigBtn_l.setSelected(true);
			mPushConfigBtn_p.setSelected(true);
		} else {
			mEventListBtn_l.setSelected(true);
			mEventListBtn_p.setSelected(true);
			
			mPushConfigBtn_l.setSelected(false);
			mPushConfigBtn_p.setSelected(false);
		}
	}

	private void initTitle() {
		View titleLayout = getActivity().findViewById(R.id.title_layout);
		ImageView titleRight = (ImageView) titleLayout
				.findViewById(R.id.title_right);
		titleRight.setVisibility(View.INVISIBLE);
		ImageView titleLeftEx = (ImageView) titleLayout
				.findViewById(R.id.title_right_ex);
		titleLeftEx.setVisibility(View.INVISIBLE);
		TextView mTextViewTitle = (TextView) titleLayout
				.findViewById(R.id.title_center);
		// The title always reads "event list", whichever child is shown first.
		mTextViewTitle.setText(R.string.fun_event_list);
	}

    /**
     * 切换子Fragment
     * @param fragment
     */
    private void switchContent(Fragment fragment) {
    
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The child goes into R.id.right_fragment. onLayoutChange resizes a different view,
        // R.id.right_fragment_ly.
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        // This transaction is never added to the back stack. Clearing the stack leaves only the
        // new child to return to nothing.
        clearHistoryBack();
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, at the cost of that change being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * 清理子Fragment切换操作历史
     */
    private void clearHistoryBack() {
        // The count is read once, and one pop is queued for each entry, which empties the child
        // back stack.
        int backCount = getChildFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backCount; i++) {
            getChildFragmentManager().popBackStack();
        }
    }

	@Override
	public void handleMessege(final int msgid, final Bundle data) {
		// Message 22 reloads the unread count from the database. A count of 0 hides both badges
		// and any other count shows them.
		if (msgid == 22) {
		    int count = PushMessageManager.instance(getActivity()).getUnReadNum();
            mEventNumberTextView_l.setText(String.valueOf(count));
            mEventNumberTextView_p.setText(String.valueOf(count));
            if(count == 0){
                mEventNumberTextView_l.setVisibility(View.GONE);
                mEventNumberTextView_p.setVisibility(View.GONE);
            }else{
            	mEventNumberTextView_l.setVisibility(View.VISIBLE);
            	mEventNumberTextView_p.setVisibility(View.VISIBLE);
            }
		} else if (msgid == 31) {
			if (data != null) {
				onLayoutChange(data.getBoolean("is_port"));
			}
		} else {
			// Any other message is posted to mHandler and then given to the current child in
			// right_fragment. That child must be a BaseFragment.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					BaseFragment baseFragment = (BaseFragment) getChildFragmentManager()
							.findFragmentById(R.id.right_fragment);
					baseFragment.handleMessege(msgid, data);

				}
			});
		}
	}
	
	private void onLayoutChange(boolean is_port) {
		// Portrait hides the left list and divider, shows the shadow, and lets the right pane fill
		// the width after a left margin. Landscape splits the width 1:2 between list and pane,
		// using weights with zero widths.
		if (is_port) {
			diliver.setVisibility(View.GONE);
			shadow.setVisibility(View.VISIBLE);
			left_listview.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(getResources().getDimensionPixelOffset(
					R.dimen.push_mode_margin_left), 0, 0, 0);
			right_fragment.setLayoutParams(params);
		} else {
			diliver.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.GONE);
			left_listview.setVisibility(View.VISIBLE);
			left_listview.setLayoutParams(new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			right_fragment.setLayoutParams(new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
		}
	}

	@Override
	public void onReceive() {
		// When the message list is on screen, a new push sends message 23 to the main fragment.
		// Otherwise only the badges change.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
		if(fragment instanceof PushMessageFragment){
			sendToActivity(23, null, R.id.main_fragment);
		}else{
			// The badge views are touched only on the UI thread, since this callback is not run
			// through the fragment's handler.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// If both badges are showing, they are refreshed from the database count. If
					// not, they are shown with 1; for example, a badge hidden at a count of zero
					// shows 1 after the first new push.
					if(mEventNumberTextView_l.getVisibility() == View.VISIBLE && mEventNumberTextView_p.getVisibility() == View.VISIBLE){
						int count = PushMessageManager.instance(getActivity()).getUnReadNum();
						mEventNumberTextView_l.setText(String.valueOf(count));
						mEventNumberTextView_p.setText(String.valueOf(count));
					}else{
						mEventNumberTextView_l.setText(String.valueOf(1));
						mEventNumberTextView_p.setText(String.valueOf(1));
						mEventNumberTextView_l.setVisibility(View.VISIBLE);
						mEventNumberTextView_p.setVisibility(View.VISIBLE);
					}
					
				}
			});
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		C2DMReceiver.setReciveListener(null);
		if(OEMConfig.instance().getIsNeedSimulatePush()){
			PushTestService.setReciveListener(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 119 is reported to the main fragment as message 43.
		if (requestCode == 119) {
			sendToActivity(43, null, R.id.main_fragment);
		}
	}
}
