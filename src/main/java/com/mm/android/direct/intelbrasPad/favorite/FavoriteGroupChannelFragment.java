/*
 * Shows and edits the channels of one favorite group, whose id arrives in the "groupId" argument.
 * initDate loads the group and its ViewChannel rows. TreeViewAdapter shows each row as a device
 * name and a channel name looked up by getTitle. A long press asks to delete one row, and the
 * title's add button opens FavTreeDialogFragment seeded with the group's current channel ids;
 * confirming there replaces every row of the group with the selection. After each change the rows
 * are reloaded from ViewChannelManager and passed to the adapter, and both the title's back button
 * and the back key pop the fragment back stack.
 */
package com.mm.android.direct.intelbrasPad.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroupChannelFragment extends BaseFragment implements BaseFragment.onKeyDownLister
{
    private FragmentActivity mActivity;
    private ListView mListView;
    private List<ViewChannel> mChannels = new ArrayList<ViewChannel>();
    private TreeViewAdapter mAdapter = null;
    private FavoriteView mGroup;
    private int mGroupId;
    private FavTreeDialogFragment mDialogFragment;
    /**
     * Set when the add button opens the picker and cleared only by the picker's onDismiss
     * callback, so taps while it is open do not stack a second dialog.
     */
    private boolean mDialogFragmentIsShow = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.favorite_channel_fragment_layout, container, false);    
        initDate();
        initViewElement(view);
        setOnBackKeyLister(this);
        return view;
    }

    private void initDate()
    {
        mActivity = getActivity();
        // FavoriteGroupFragment puts the tapped group's id under this key before switching to this
        // fragment.
        mGroupId = getArguments().getInt("groupId");
        mGroup = ViewManager.instance().getViewById(mGroupId);
        // Clearing first empties whatever list mChannels held before it is swapped for the fresh
        // one from ViewChannelManager.
        mChannels.clear();
        mChannels = ViewChannelManager.instance().getChannelsByViewId(mGroupId);
    }
    
    private void initViewElement(View view)
    {
        initTitle(view);
        
        mListView = (ListView) view.findViewById(R.id.fav_list);        
        // The adapter keeps its own reference to the list, so later reloads must reach it through
        // refresh.
        mAdapter = new TreeViewAdapter(mActivity, mChannels);
        mListView.setAdapter(mAdapter);
        // Taps do nothing; only the long press below acts on a row.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });
       
        mListView.setOnItemLongClickListener(new DeleteListener());
    }
    
    private class DeleteListener implements AdapterView.OnItemLongClickListener
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            ViewChannel viewChannel = mAdapter.getItem(position);
            // deleteChannelById gets the row's own id (getId), not the channel id (getChannelId)
            // that getTitle and the picker use.
            final int favChannelId = viewChannel.getId();
            showConfirmAndCancelDialog(getActivity(), R.string.common_msg_del_confirm,new MyAlertDialog.OnClickListener(){
                public void onClick(MyAlertDialog dialog, int which)
                {
                    ViewChannelManager.instance().deleteChannelById(favChannelId);
                    // Clearing empties the list the adapter still holds before refresh swaps in
                    // the reloaded one.
                    mChannels.clear();
                    mChannels = ViewChannelManager.instance().getChannelsByViewId(mGroupId);
                    mAdapter.refresh(mChannels);
                    dialog.cancel();
                }
            });
            // Returning false leaves the long press unconsumed.
            return false;
        }
        
    }
    
    private void initTitle(View view)
    {
        CommonTitle mTitle = (CommonTitle) view.findViewById(R.id.title_layout);
        mTitle.setTheme(1);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftIcon(R.drawable.common_title_back);
        mTitle.setLeftListener(new TitleClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFragmentManager().popBackStack();
            }
        });
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightIcon(R.drawable.common_title_add);
        mTitle.setRightListener(new TitleClickListener(){

            @Override
            public void onClick(View v)
            {
                if(!mDialogFragmentIsShow)
                {
                    mDialogFragmentIsShow = true;
                    showFavTreeDialog();
                }
            }            
            
        });
        mTitle.setRightExVisibility(View.INVISIBLE);
        // mGroup was loaded in initDate, which runs before initViewElement, so it is available for
        // the title text here.
        mTitle.setTitleText(mGroup.getName());
    }
    
    private void showFavTreeDialog()
    {
        // The picker is seeded with channel ids rather than row ids, because the ids it hands back
        // on confirm are looked up as channel ids.
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(ViewChannel viewChannel : mChannels)
        {
            list.add(viewChannel.getChannelId());
        }
        
        mDialogFragment = new FavTreeDialogFragment(mActivity, list);
        mDialogFragment.setFavTreePopListener(new FavTreeDialogFragment.FavTreePopListener()
        {
            @Override
            public void onDismiss()
            {
                mDialogFragmentIsShow = false;                
            }

            @Override
            public void onConfirmClick(ArrayList<Integer> list)
            {
                // Confirm replaces rather than merges: all rows of the group are deleted, then one
                // row per selected id is inserted. Example: a group holding channels 3 and 5,
                // confirmed with 5 and 7, ends with rows for 5 and 7, and 3 is gone.
                ViewChannelManager.instance().deleteChannelsByViewid(mGroupId); 
                ArrayList<ViewChannel> viewChannels = new ArrayList<ViewChannel>();       
                for(Integer integer : list)
                {
                    // Each selected id is looked up so the new row can copy the channel's getdId()
                    // and stream type; the third argument is always 0 here.
                    Channel channel = ChannelManager.instance().getChannelByID(integer);
                    ViewChannel viewChannel = new ViewChannel(integer, channel.getdId(), 0, channel.getStreamType(), mGroupId);
                    viewChannels.add(viewChannel);
                }
                ViewChannelManager.instance().insertChannelsByViewid(mGroupId, viewChannels);
                refreshList();
            }            
        });
        // setStyle is called before show so the dialog appears without a title bar.
        mDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mDialogFragment.show(getFragmentManager(), "dialog");        
    }

    private void refreshList()
    {
        // Same reload as after a delete: the adapter's current list is emptied, then replaced by
        // the rows read back for mGroupId.
        mChannels.clear();
        mChannels = ViewChannelManager.instance().getChannelsByViewId(mGroupId);
        mAdapter.refresh(mChannels);
    }
    
    /**
     * Returns {device name, channel name} for a channel id. Either entry stays null when its
     * lookup returns null, and the TextView then shows empty text.
     */
    private String[] getTitle(int channelId)
    {
        String[] ret = new String[2];
        Channel channelInfo = null;
        Device deviceInfo = null;
        
        channelInfo = ChannelManager.instance().getChannelByID(channelId);
        deviceInfo = DeviceManager.instance().getDeviceByChannelID(channelId);
        if(deviceInfo != null)
        {
            ret[0] = deviceInfo.getDeviceName();
        }
        if(channelInfo != null)
        {
            ret[1] = channelInfo.getName();
        }
        
        return ret;
    }

    private class TreeViewAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<ViewChannel> mList;     

        public TreeViewAdapter(Context context, List<ViewChannel> list)
        {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }  
        
        @Override
        public int getCount()
        {
            return mList.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            
            // Rows are inflated once and then recycled; the ViewHolder tag saves repeating the
            // findViewById lookups when a view is reused.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.favorite_channel_item, null);
                holder = new ViewHolder();
                holder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
                holder.deviceName = (TextView) convertView.findViewById(R.id.dev_name);
                
                convertView.setTag(holder);
            }
            else 
            {
                holder = (ViewHolder)convertView.getTag(); 
            }
            
            // Names are looked up on every bind rather than stored in the row, so each row shows
            // what the managers return at draw time.
            String[] title = getTitle(mList.get(position).getChannelId());
            
            holder.deviceName.setText(title[0]);
            holder.channelName.setText(title[1]);

            return convertView;
        }
        
        /**
         * Adopts the given list reference as the adapter's data and redraws.
         */
        public void refresh(List<ViewChannel> list)
        {
            mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public ViewChannel getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the item id, so ids are not stable across reloads.
            return position;
        }
        
        class ViewHolder
        {
            TextView channelName;
            TextView deviceName;
        }
    }
    
    /**
     * Adds a new group of type 0 named groupname through ViewManager, then reloads this group's
     * channel rows; mGroupId stays unchanged.
     */
    public void getResultData(String groupname)
    {
        FavoriteView group = new FavoriteView(groupname, 0);
        ViewManager.instance().addView(group);
        refreshList();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {        
        super.onActivityResult(requestCode, resultCode, data);       
    }

    @Override
    public void handleMessege(int eventType, Bundle data)
    {
        
    }

    @Override
    public boolean onBackPressed()
    {
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregisters the back-key listener set in onCreateView, so a destroyed view no longer
        // handles back presses.
        setOnBackKeyLister(null);  
    }
}
