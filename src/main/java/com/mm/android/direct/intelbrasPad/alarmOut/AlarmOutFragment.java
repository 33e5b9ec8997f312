/*
 * Shows the alarm outputs of one logged-in device as a list of on/off switches and sends changed
 * states to the device. initDate reads the device id and channel list from the arguments and
 * builds mAlarmControls with one entry per channel in the same order, so a list position indexes
 * both; onCreateView runs it before building views. Tapping a switch sends a copy of all states
 * with one flipped through IOControlTask, and on result code 0 onControlListener passes the sent
 * states to refresh, which stores them and reloads the channels. A long press opens DialogActivity
 * for that channel.
 */
package com.mm.android.direct.intelbrasPad.alarmOut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.alarmOut.task.IOControlTask;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.AlarmChannel;
import com.mm.android.direct.intelbrasPad.db.AlarmChannelManager;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.utility.CloneUtils;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.emptyLayout.CommonEmptyLayout;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandleManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutFragment extends BaseFragment implements View.OnClickListener, IOControlTask.IOControlListener,
        AdapterView.OnItemLongClickListener {

    public static final int THEME_NORMAL = 1;

    /**
     * The dialog theme hides the title and draws the list on a pop-up background.
     */
    public static final int THEME_DIALOG = 2;

    /**
     * Set by initDate when no channels arrive; it shows the empty layout instead of the list.
     */
    public static final int THEME_NORMAL_NULL = 3;

    /**
     * Taken from the "titleTheme" argument, defaulting to THEME_NORMAL; it stays 0 when there are
     * no arguments, which is drawn like the normal theme.
     */
    private int mTheme;

    /**
     * Starts empty so the adapter shows no rows when initDate returns early; replaced by the
     * argument list, and in refresh by the list AlarmChannelManager returns.
     */
    private List<AlarmChannel> mAlarmItems = new ArrayList<AlarmChannel>();

    private LoginDevice mLoginDevice;

    private ListView mListView;

    private MyAdapter mAdapter;

    /**
     * Parallel to mAlarmItems: entry i holds channel i's number as index and its state, as last
     * confirmed by a control call or read from the arguments.
     */
    private ALARM_CONTROL[] mAlarmControls;

    private CommonTitle mTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
		// initDate must run first because initViewElement chooses the empty or list layout from
		// the mTheme it sets.
		initDate();
		initViewElement(rootView);
        return rootView;
	}

	@Override
	public void onDestroy() {
	    mAlarmControls = null;
	    if (mAlarmItems != null) mAlarmItems.clear();
	    mAlarmItems = null;
	    // mLoginDevice is never set, for example, when there were no arguments or the device id
	    // is unknown.
	    if (mLoginDevice != null) LoginHandleManager.instance().release(mLoginDevice.getId());
	    super.onDestroy();
	}

	private void initDate() {
		Bundle arg = getArguments();
		if (arg != null) {
			mTheme = arg.getInt("titleTheme", THEME_NORMAL);
			int deviceId = arg.getInt("deviceId", -1);
			mLoginDevice = DeviceManager.instance().getLoginDeviceById(deviceId);
			// Without a device nothing more is read, leaving mAlarmItems empty and mAlarmControls
			// null.
			if (mLoginDevice == null) return;
			mAlarmItems = (List<AlarmChannel>)arg.getSerializable("alarmChannels");
			// An empty or missing channel list overrides any theme passed in, THEME_DIALOG
			// included.
			if (mAlarmItems == null || mAlarmItems.size() == 0) {
			    mTheme = THEME_NORMAL_NULL;
			    return;
			}
			mAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
			for(int i = 0; i<mAlarmItems.size(); i++){
				ALARM_CONTROL alarmControl =  new ALARM_CONTROL();
				// The casts to short keep only the low 16 bits of the channel number and state.
				alarmControl.index = (short) mAlarmItems.get(i).getNum();
				alarmControl.state =   (short) mAlarmItems.get(i).getState();
				mAlarmControls[i] = alarmControl;
			}
		}
	}

	private void initViewElement(View rootView) {
	    initTitle(rootView);
		if (mTheme == THEME_NORMAL_NULL) {
		    initEmptyView(rootView);
		} else {
		    initAlarmList(rootView);
		}
		// Both branches above set mListView, which the dialog styling needs.
		if ( mTheme == THEME_DIALOG) {
			mTitle.setVisibility(View.GONE);
			mListView.setBackgroundResource(R.drawable.common_body_pop_bg);
			mListView.setHeaderDividersEnabled(false);
			((View)mListView.getParent()).setBackgroundColor(this.getResources().getColor(R.color.transparent));
		} else if(mTheme == THEME_NORMAL_NULL) {
		    mTitle.setTheme(1);
		}
	}

	private void initTitle(View rootView) {
		mTitle = (CommonTitle) rootView.findViewById(R.id.common_title);
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftIcon(R.drawable.common_title_back);
		mTitle.setLeftListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				// Back leaves by popping the fragment back stack.
				getFragmentManager().popBackStack();
				getFragmentManager().beginTransaction()
									.remove(AlarmOutFragment.this);
			}

		});
		mTitle.setRightVisibility(View.INVISIBLE);
		mTitle.setTitleText(getString(R.string.dev_fun_alarmout));
	}

    private void initEmptyView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.common_list);
        CommonEmptyLayout emptyLayout = (CommonEmptyLayout) rootView.findViewById(R.id.empty_layout);
        mListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

	private void initAlarmList(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.common_list);
		// An empty header view takes list position 0, which is why onItemLongClick subtracts one
		// from the position.
		View headerView = new View(getActivity());
		mListView.addHeaderView(headerView);
		mListView.setHeaderDividersEnabled(true);
		mAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		mAdapter.notifyDataSetInvalidated();
	}

	private void refresh(ALARM_CONTROL[] alarmCtrols) {
		// Writes the states to AlarmChannelManager first, then reads the channel list back from
		// it, so the rows show what was stored.
		AlarmChannelManager.instance().updateAlarmChannlsByDev(mLoginDevice.getId(),
		                                                   alarmCtrols, 
		                                                   getString(R.string.remote_alarm_out));
		mAlarmControls = alarmCtrols;
		mAlarmItems.clear();
		mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mLoginDevice.getId());
		mAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position ,long id) {
		// skip the list header
		position --;
		// In the dialog theme a long press does nothing, and the false return leaves the press
		// unhandled for the list.
		if (mTheme != THEME_DIALOG) {
			AlarmChannel ac = (AlarmChannel) mAdapter.getItem(position);
			Intent mIntent = new Intent();
			mIntent.putExtra("type", 5);
			mIntent.putExtra("deviceId", mLoginDevice.getId());
			mIntent.putExtra("channelId", ac.getNum());
			mIntent.putExtra("alarmoutName", ac.getName());
			mIntent.setClass(getActivity(), DialogActivity.class);
			// The result goes to the parent fragment under request code 108.
			getParentFragment().startActivityForResult(mIntent, 108);
		}
		return false;
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// Both checks guard against the null that onDestroy leaves in mAlarmItems.
			return mAlarmItems == null ? 0 : mAlarmItems.size();
		}
		public Object getItem(int position) {
			return mAlarmItems == null ? null : mAlarmItems.get(position);
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.title = ((TextView) convertView.findViewById(R.id.device_item_desc));
				holder.icon = ((ImageView) convertView.findViewById(R.id.device_icon));
				holder.checkBox = ((ImageView) convertView.findViewById(R.id.device_check));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if (mTheme == THEME_DIALOG) {
		    	   convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
		    	   holder.title.setTextColor(getResources().getColor(R.color.common_list_text18_black));
		       }
			holder.icon.setVisibility(View.GONE);

			holder.checkBox.setVisibility(View.VISIBLE);
			// The switch is sized to 52 by 28 dp on every bind, overriding the layout's own size.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();
			layoutParams.width = UIUtility.dip2px(getActivity(), 52);
			layoutParams.height = UIUtility.dip2px(getActivity(), 28);
			holder.checkBox.setImageResource(R.drawable.common_body_switch);

			holder.title.setText(mAlarmItems.get(position).getName());
			// State 1 draws the switch on; any other value draws it off.
			if(mAlarmItems.get(position).getState() == 1){
				holder.checkBox.setSelected(true);
			}else{
				holder.checkBox.setSelected(false);
			}
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the state from mAlarmControls rather than the row item, so the toggle
					// starts from the last confirmed state.
					int curState = mAlarmControls[position].state;
					// A copy: mAlarmControls keeps the device's states until the control call
					// succeeds and refresh takes the sent ones.
					ALARM_CONTROL[] tempAlarmControls = CloneUtils.clone(mAlarmControls);
					// 0 becomes 1 and 1 becomes 0; any other state is sent unchanged.
					switch (curState) {
					case 0:
						tempAlarmControls[position].state = 1;
						break;
					case 1:
						tempAlarmControls[position].state = 0;
						break;
					default:
						break;
					}
					IOControlTask task = new IOControlTask(mLoginDevice, tempAlarmControls, AlarmOutFragment.this);
					// The task runs in the background and reports through onControlListener.
					task.execute(new String[0]);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView icon;
			ImageView checkBox;
		}
	}

   @Override
    public void handleMessege(int msg, Bundle args) {
        switch (msg) {
        case 14:
            // Reloads with the states already held, storing them again and re-reading the
            // channels.
            refresh(mAlarmControls);
            break;
        }
    }

    @Override
    public void onControlListener(int resultcode, ALARM_CONTROL[] alarmCtrols) {
        // A result that arrives after the fragment has left the screen is dropped, since refresh
        // needs getString and the adapter.
        if (getActivity() == null || !isVisible()) return;
        // Only result code 0 applies the sent states; otherwise mAlarmControls and the switches
        // keep the old ones, so a failed tap shows no change.
        if (resultcode == 0) { 
            refresh(alarmCtrols);
        }
    }
}
