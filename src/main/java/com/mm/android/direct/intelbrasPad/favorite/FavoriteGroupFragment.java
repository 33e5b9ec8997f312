/*
 * Lists the favorite groups, which are the type-0 views in ViewManager, and carries out each
 * action on them. A tap replaces the right_fragment container with a FavoriteGroupChannelFragment
 * for that group and adds it to the back stack. A long press opens a rename/delete menu: delete
 * asks for confirmation and then removes the group. Rename, like the add button, launches
 * DialogActivity through the parent fragment, and its result comes back later through
 * getResultData. Each change reloads the groups and switches between the list and an empty layout.
 */
package com.mm.android.direct.intelbrasPad.favorite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.List;

public class FavoriteGroupFragment extends BaseFragment 
{
    private Activity mActivity;
    private ListView mListView;
    /**
     * Also held by TreeViewAdapter; deleteGroup swaps in a new list and passes it to refresh,
     * while refreshList refills this same object.
     */
    private List<FavoriteView> mGroups;
    private TreeViewAdapter mAdapter = null;
    private Dialog mCtrlDialog;
    /**
     * The group last long-pressed. A rename result (105) is applied to this object, so it must be
     * set before the rename dialog is launched.
     */
    private FavoriteView mCurGroup;
    private View mEmptyView;
    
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
        // Runs after initViewElement, because mListView and mEmptyView are only looked up there.
        showEmptyView(mGroups.isEmpty());
        return view;
    }
    
    /**
     * Exactly one of the list and the empty layout is visible at a time.
     */
    private void showEmptyView(boolean isShow)
    {
        if(isShow)
        {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void initDate()
    {
        mActivity = getActivity();
        mGroups = ViewManager.instance().getViewsByType(0);
    }
    
    private void initViewElement(View view)
    {
        initTitle(view);
        
        mEmptyView = view.findViewById(R.id.favorite_group_empty_layout);
        mListView = (ListView) view.findViewById(R.id.fav_list);
        mAdapter = new TreeViewAdapter(mActivity, mGroups);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                    
                Fragment fragment = new FavoriteGroupChannelFragment();
                Bundle bundle = new Bundle();
                // The group's id, not its list position, is passed; FavoriteGroupChannelFragment
                // reads it back under the same key.
                bundle.putInt("groupId", mGroups.get(position).getId());
                fragment.setArguments(bundle);
                switchContent(fragment);
            }
        });
       
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id)
            { 
                // Stored here so a later rename result knows which group to change after the menu
                // has closed.
                mCurGroup = mGroups.get(position);
                // Item order matters: index 0 is rename and index 1 is delete, matching the switch
                // below.
                String []items = {getString(R.string.fav_group_rename),getString(R.string.common_title_del)};
                mCtrlDialog = new MyAlertDialog(getActivity(),R.style.myDialogActivity).setCancelableEx(true).setTitles(R.string.common_msg_title).setItems(items,new MyAlertDialog.OnClickListener()
                {
                    public void onClick(MyAlertDialog dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                renameGroup(position);
                                break;
                            case 1:
                                deleteGroup(position);
                                break;
                            default:
                                break;
                        }
                    }
                });
                mCtrlDialog.show();
                // True uses up the long press, so the group underneath the menu is not opened too.
                return true;
            }
        });
    }
    
    
    private void deleteGroup(int position)
    {
        // The id is captured now, but the group is only removed once the user confirms.
        FavoriteView item = mAdapter.getItem(position);
        final int favGrouplId = item.getId();

        showConfirmAndCancelDialog(getActivity(), R.string.common_msg_del_confirm,new MyAlertDialog.OnClickListener(){
            public void onClick(MyAlertDialog dialog, int which)
            {
                ViewManager.instance().delViewById(favGrouplId);
                // clear empties the list the adapter holds, then mGroups points at a fresh list
                // that refresh passes to the adapter.
                mGroups.clear();
                mGroups = ViewManager.instance().getViewsByType(0);
                mAdapter.refresh(mGroups);
                // Deleting the last group switches to the empty layout.
                showEmptyView(mGroups.isEmpty());
                dialog.cancel();
            }
        });
    }
    
    private void renameGroup(int position)
    {
        String curName = mGroups.get(position).getName();
        
        Intent intent = new Intent();
        // dialog type 4: rename group; request code 105
        intent.putExtra("type", 4);
        intent.putExtra("groupname", curName);
        intent.setClass(mActivity, DialogActivity.class);
        // Started through the parent fragment, so the result goes to that fragment's
        // onActivityResult, not this one. Request code 105 is the value getResultData treats as a
        // rename.
        this.getParentFragment().startActivityForResult(intent, 105);     
    }
    
    private void initTitle(View view)
    {
        CommonTitle mTitle = (CommonTitle) view.findViewById(R.id.title_layout);
        mTitle.setTheme(1);
        // This is the top-level group list, so the left button is hidden.
        mTitle.setLeftVisibility(View.INVISIBLE);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightIcon(R.drawable.common_title_add);
        mTitle.setRightListener(new TitleClickListener(){

            @Override
            public void onClick(View v)
            {
                // When UIUtility.isFastDoubleClick reports true for this view's id, the tap is
                // ignored instead of launching another DialogActivity.
                if (!UIUtility.isFastDoubleClick(v.getId()))
                {
                    Intent intent = new Intent();
                    // dialog type 3: create group; request code 104
                    intent.putExtra("type", 3);
                    intent.setClass(mActivity, DialogActivity.class);
                    FavoriteGroupFragment.this.getParentFragment().startActivityForResult(intent, 104);
                }
            }            
        });
        mTitle.setRightExVisibility(View.INVISIBLE);
        mTitle.setTitleText(getResources().getString(R.string.group_title));         
    }
    
    
    
    private void switchContent(Fragment to)
    {
        // Uses this fragment's own FragmentManager and the right_fragment container. With
        // addToBackStack, popping the back stack (as the channel screen does) returns to this
        // list.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, to);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private class TreeViewAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<FavoriteView> mList;     

        public TreeViewAdapter(Context context, List<FavoriteView> list)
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
            
            if (convertView == null)
            {
                // Group rows reuse the device_item layout. The device icon is hidden and the arrow
                // shown only at inflation, and recycled views keep those settings.
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.groupName = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.icon.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                
                convertView.setTag(holder);
            }
            else 
            {
                holder = (ViewHolder)convertView.getTag(); 
            }
           
            holder.groupName.setText(mList.get(position).getName());
            return convertView;
        }
        
        public void refresh(List<FavoriteView> list)
        {
            mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public FavoriteView getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the item id, so ids change when groups are added or removed.
            return position;
        }
        
        class ViewHolder
        {
            ImageView icon;
            TextView groupName;
            ImageView arrowIcon;
        }
    }
    
    
    /**
     * Refilling in place keeps the adapter's reference pointing at current data; refresh then
     * redraws it.
     */
    private void refreshList()
    {
        mGroups.clear();
        List<FavoriteView> list = ViewManager.instance().getViewsByType(0);
        mGroups.addAll(list);
        mAdapter.refresh(mGroups);
        showEmptyView(mGroups.isEmpty());
    }
    
    /**
     * dialogType is matched against the request codes used when launching DialogActivity: 104
     * creates a new type-0 group named groupname, and 105 renames mCurGroup. Example:
     * long-pressing "Lobby", choosing rename and getting "Entrance" back with 105 updates that
     * stored group, then the list is reloaded. Any other code only reloads.
     */
    public void getResultData(int dialogType,String groupname)
    {
        switch (dialogType)
        {
        case 104:
            mCurGroup = new FavoriteView(groupname, 0);
            ViewManager.instance().addView(mCurGroup);
            break;
        case 105:
            // Relies on mCurGroup having been set by the long press that opened the rename menu.
            mCurGroup.setName(groupname);
            ViewManager.instance().updateView(mCurGroup);
            break;
        default:
            break;
        }
        
        refreshList();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismisses the long-press menu if it is still on screen, so it does not outlive the
        // fragment.
        if (mCtrlDialog != null && mCtrlDialog.isShowing())
            mCtrlDialog.dismiss();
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
}
