/*
 * Lists the saved views of type 1 from ViewManager, and swaps in an empty placeholder when there
 * are none. The add icon in the title and the rename item of a long-click menu both open
 * DialogActivity through the parent fragment. The parent's onActivityResult hands the entered name
 * back to getResultData, which adds or updates the view and reloads the list. Delete asks for
 * confirmation, removes the view by id and reloads. A rename relies on the long click having set
 * mCurView first.
 */
package com.mm.android.direct.intelbrasPad.favorite;

import android.app.Activity;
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
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewManager;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.List;

/**
 * Lists the saved favorite views and lets the user add, rename or delete them
 */
public class FavoriteViewFragment extends BaseFragment {
    private TreeViewAdapter mAdapter = null;
    private List<FavoriteView> mViews;
    /**
     * Set by a long click and by adding a view. A rename result (106) updates whatever view this
     * holds, so it must still be the view that was long-clicked before the rename dialog opened.
     */
    private FavoriteView mCurView;// The operation view
    private ListView mListView;
    private Activity mActivity;
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_channel_fragment_layout, container, false);

        // Init data
        initDate();

        // Init interface
        initViewElement(view);

        // Must run after initViewElement, because both the list and the empty view are looked up
        // there.
        showEmptyView(mViews.isEmpty());

        return view;
    }

    /**
     * Show empty view
     *
     * @param isShow True : Show the empty view
     */
    private void showEmptyView(boolean isShow) {
        if (isShow) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void initDate() {
        mActivity = getActivity();
        // Only views of type 1 are loaded. getResultData creates new views with the same type, so
        // they appear after a reload.
        mViews = ViewManager.instance().getViewsByType(1);
    }

    private void initViewElement(View view) {
        // initTitle
        initTitle(view);

        mEmptyView = view.findViewById(R.id.favorite_group_empty_layout);

        mListView = (ListView) view.findViewById(R.id.fav_list);
        // The adapter keeps the same list reference as mViews, so refreshList can edit the list in
        // place and the adapter sees the change.
        mAdapter = new TreeViewAdapter(mActivity, mViews);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            }
        });

        // Long click offers rename and delete
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped view is stored because the rename result arrives later and carries
                // only the new name, not which view it belongs to.
                mCurView = mViews.get(position);
                String[] items = {
                        getString(R.string.fav_group_rename), getString(R.string.common_title_del)};
                new MyAlertDialog(getActivity(), R.style.myDialogActivity)
                        .setCancelableEx(true).setTitles(R.string.common_msg_title)
                        .setItems(items, new MyAlertDialog.OnClickListener() {

                            @Override
                            public void onClick(MyAlertDialog dialog, int i) {
                                // Index 0 is rename and index 1 is delete, matching the order of
                                // the items array.
                                switch (i) {
                                    case 0: {
                                        renameView(position);
                                        break;
                                    }
                                    case 1: {
                                        deleteView(position);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        }).show();

                return false;
            }
        });
    }

    private void deleteView(final int position) {
        // The id is read before the confirmation dialog opens, so the later confirmation deletes
        // this view by id regardless of its list position.
        final FavoriteView temp = mAdapter.getItem(position);
        final int favGrouplId = temp.getId();
        showConfirmAndCancelDialog(getActivity(), R.string.common_msg_del_confirm, new MyAlertDialog.OnClickListener() {

            @Override
            public void onClick(MyAlertDialog dialog, int i) {
                ViewManager.instance().delViewById(favGrouplId);
                // After the delete, the list is reloaded from ViewManager as a new list and handed
                // to the adapter. The placeholder is then shown if the last view was removed.
                mViews.clear();
                mViews = ViewManager.instance().getViewsByType(1);
                mAdapter.refresh(mViews);

                showEmptyView(mViews.isEmpty());
                dialog.cancel();
            }
        });

    }

    private void renameView(int position) {
        // The current name is passed as the dialog's starting value, with type 2. The result comes
        // back under request code 106.
        String viewName = mViews.get(position).getName();

        // Jump to input view name dialog in activity
        Intent i = new Intent();
        i.putExtra("type", 2);
        i.putExtra("viewname", viewName);
        i.setClass(mActivity, DialogActivity.class);

        // Started on the parent so that FavoriteManagerFragment.onActivityResult receives the
        // result and routes it back to getResultData here.
        getParentFragment().startActivityForResult(i, 106);
    }

    private void initTitle(View view) {
        CommonTitle mTitle = (CommonTitle) view.findViewById(R.id.title_layout);

        mTitle.setTheme(1);
        mTitle.setLeftVisibility(View.INVISIBLE);
        mTitle.setRightVisibility(View.INVISIBLE);
        // The right icon becomes an add button. Type 1 with no name opens the dialog empty, and
        // its result returns under request code 103.
        mTitle.setRightIcon(R.drawable.common_title_add);
        mTitle.setRightListener(new TitleClickListener() {

            @Override
            public void onClick(View v) {
                // Jump to input view name dialog in activity
                Intent i = new Intent();
                i.putExtra("type", 1);
                i.setClass(mActivity, DialogActivity.class);

                getParentFragment().startActivityForResult(i, 103);
            }
        });

        mTitle.setRightExVisibility(View.INVISIBLE);
        mTitle.setTitleText(getResources().getString(R.string.view_favorite_title));
    }

    private void refreshList() {
        // Clears and refills the list in place instead of replacing it, so mViews and the adapter
        // keep sharing one list object.
        mViews.clear();
        List<FavoriteView> views = ViewManager.instance().getViewsByType(1);
        mViews.addAll(views);
        mAdapter.refresh(mViews);
    }

    /**
     * Get the result data from activity
     *
     * @param requestCode Request code
     * @param viewName    View name
     */
    public void getResultData(int requestCode, String viewName) {
        // Code 103 creates and stores a new type 1 view with the entered name. Code 106 renames
        // mCurView and saves it. Any other code only reloads the list.
        if (requestCode == 103) {
            mCurView = new FavoriteView(viewName, 1);
            ViewManager.instance().addView(mCurView);
        } else if (requestCode == 106) {
            mCurView.setName(viewName);
            ViewManager.instance().updateView(mCurView);
        }
        refreshList();
    }

    /**
     * Displays the favorite view names in the list
     */
    private class TreeViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<FavoriteView> mList;

        public TreeViewAdapter(Context context, List<FavoriteView> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled through the ViewHolder tag, so findViewById runs once per inflated
            // row. The icon and arrow are hidden because only the name is shown.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.viewName = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.icon.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.viewName.setText(mList.get(position).getName());

            return convertView;
        }

        /**
         * Replaces the backing list reference and redraws. Callers pass mViews, so later in-place
         * edits to that list stay visible.
         */
        public void refresh(List<FavoriteView> groups) {
            mList = groups;
            notifyDataSetChanged();
        }

        /**
         * Get the favorite view at the given position
         *
         * @param position Position
         */
        @Override
        public FavoriteView getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        class ViewHolder {
            ImageView icon;
            TextView viewName;
            ImageView arrowIcon;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleMessege(int msgId, Bundle bundle) {
        // Do nothing
    }
}
