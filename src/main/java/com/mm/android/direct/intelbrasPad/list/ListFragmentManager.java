/*
 * Keeps one shared manager that builds the device, group and view data sources and swaps six list
 * fragments in the list_fragment container. initDataSource rebuilds all three sources from stored
 * devices, channels and favorite views, and marks channels found in the open list as selected. The
 * three click methods record the list type and show the list or grid fragment for the current view
 * mode, creating it on first use. changeViewMode flips the mode and shows the same type again.
 * Fragments are hidden and kept rather than replaced until removeAllFragment drops them, and
 * unInit clears the data and the instance.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.FavoriteView;
import com.mm.android.direct.intelbrasPad.db.ViewChannel;
import com.mm.android.direct.intelbrasPad.db.ViewChannelManager;
import com.mm.android.direct.intelbrasPad.db.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentManager {
    private FragmentActivity mActivity;
    /**
     * The constructor also sets this. unInit resets it to null, so the next getInstance builds a
     * fresh manager.
     */
    private static ListFragmentManager instance;
    private DataSource mDeivceData;
    private DataSource mGroupData;
    private DataSource mViewData;
    private Fragment mDeviceListFragment;
    private Fragment mDeviceGridFragment;
    private Fragment mChannelCollectionFragment;
    private Fragment mChannelCollectionGridFragment;
    private Fragment mViewCollectionFragment;
    private Fragment mViewCollectionGridFragment;
    private Fragment mCurrentFragment;
    /**
     * Ids of the channels to mark as selected when device data is built. It may be the caller's
     * own list.
     */
    private ArrayList<Integer> mOpenList;
    private ViewMode mViewMode;
    private ListType mListType;

    public static enum ViewMode {
        LISTVIEW, GRIDVIEW
    }

    public static enum ListType {
        DEVICE, GROUP, VIEW
    }

    /**
     * Evaluated once from external storage. Thumbnails live in the .chnthumb folder beneath it,
     * named by device and channel id.
     */
    private final static String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";
    private final static String CHNPICTURE_THM = PICTUREPATH + ".chnthumb/";

    private ListFragmentManager(FragmentActivity activity) {
        mDeivceData = new DataSource();
        mGroupData = new DataSource();
        mViewData = new DataSource();
        mOpenList = new ArrayList<Integer>();
        mViewMode = ViewMode.LISTVIEW;
        mListType = ListType.DEVICE;
        this.mActivity = activity;
        instance = this;
    }

    /**
     * The activity is only used when the instance is first created. Later calls return the
     * existing manager and ignore the argument, so the activity stored at creation stays in use
     * until unInit.
     */
    public static synchronized ListFragmentManager getInstance(FragmentActivity activity) {

        if (instance == null) {
            instance = new ListFragmentManager(activity);
        }
        return instance;
    }

    public void changeViewMode() {
        // Example: list view showing GROUP becomes grid view, and onChannelCollectionClick then
        // shows the channel collection grid fragment.
        mViewMode = mViewMode == ViewMode.GRIDVIEW ? ViewMode.LISTVIEW : ViewMode.GRIDVIEW;
        switch (mListType) {
            case DEVICE:
                onDeviceListClick();
                break;
            case GROUP:
                onChannelCollectionClick();
                break;
            case VIEW:
                onViewCollectionClick();
                break;
            default:
                break;
        }
    }

    public void onChannelCollectionClick() {
        mListType = ListType.GROUP;
        // Each of the six fragments is created once and reused, so it keeps its state across
        // switches.
        if (mViewMode == ViewMode.LISTVIEW) {
            if (null == mChannelCollectionFragment) {
                mChannelCollectionFragment = new ChannelCollectionFragment();
            }
            switchContent(mChannelCollectionFragment);
        } else {
            if (null == mChannelCollectionGridFragment) {
                mChannelCollectionGridFragment = new ChannelCollectionGridFragment();
            }
            switchContent(mChannelCollectionGridFragment);
        }
    }

    public void onDeviceListClick() {
        mListType = ListType.DEVICE;
        if (mViewMode == ViewMode.LISTVIEW) {
            if (null == mDeviceListFragment) {
                mDeviceListFragment = new DeviceChannelListFragment();
            }
            switchContent(mDeviceListFragment);
        } else {
            if (null == mDeviceGridFragment) {
                mDeviceGridFragment = new DeviceChannelGridFragment();
            }
            switchContent(mDeviceGridFragment);
        }
    }

    /**
     * Scans the open ids one by one. The Integer is unboxed for ==, so values are compared, not
     * references.
     */
    private boolean isChannelSelected(int channelId) {
        for (Integer openChannelId : mOpenList) {

            if (openChannelId == channelId) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list counts as all selected, so a device with no channels gets its header selected.
     */
    protected boolean isAllSelected(ArrayList<ListElement> list) {
        for (ListElement element : list) {
            if (!element.isSelect())
                return false;
        }
        return true;
    }

    public void initDataSource(ArrayList<Integer> openlist) {
        // Null empties the existing list. A non-null list is stored by reference, not copied, so
        // later changes by the caller show up here.
        if (openlist == null) {
            mOpenList.clear();
        } else {
            mOpenList = openlist;
        }
        // Clearing first means a builder that finds no entries leaves its source empty instead of
        // keeping old rows.
        clearDataSource();
        initDeviceData();
        initGroupData();
        initViewData();
    }

    public void clearDataSource() {
        mDeivceData.clear();
        mGroupData.clear();
        mViewData.clear();
    }

    private void initDeviceData() {
        ArrayList<ListElement> parentList = new ArrayList<ListElement>();
        ArrayList<ListElement> showList = new ArrayList<ListElement>();
        ArrayList<ListElement> allList = new ArrayList<ListElement>();
        ArrayList<ArrayList<ListElement>> childList = new ArrayList<ArrayList<ListElement>>();
        List<Device> deviceList = DeviceManager.instance().getAllDevice();
        for (int i = 0; i < deviceList.size(); i++) {

            ArrayList<ListElement> itemList = new ArrayList<ListElement>();
            Device device = deviceList.get(i);
            // Only headers go into the show list here. Channels appear only after a fragment adds
            // them for expanded headers.
            ListElement parentElement = new ListElement(device.getId(), -1, device.getDeviceName(), false, true, -1,
                    null, 0, false, 1, 0, -1);
            // Each header and its channels share position i, the device's index in the list.
            parentElement.setPosition(i);
            showList.add(parentElement);
            allList.add(parentElement);
            parentList.add(parentElement);
            List<Channel> channels = ChannelManager.instance().getChannelsByDid(device.getId());
            List<ListElement> commonListElements = new ArrayList<ListElement>();
            for (Channel channel : channels) {
                ListElement element = new ListElement(channel.getId(), channel.getNum(), channel.getName(), true,
                        false, device.getId(), device.getDeviceName(), 1, false, 1, 0, -1);
                element.setPosition(i);
                // Example: channel 12 of device 5 gives the thumbnail path ending in
                // /snapshot/.chnthumb/5_12.jpg.
                String path = CHNPICTURE_THM + channel.getdId() + "_" + channel.getId() + ".jpg";
                element.setFilePath(path);
                if (isChannelSelected(channel.getId()))
                    element.setSelect(true);
                int previewno = channel.getPreviewNo();
                // Channels with a preview number come first, in stored order, followed by the
                // rest. Example: c1 (-1), c2 (3) and c3 (0) end up as c2, c3, c1.
                if (previewno != -1) {
                    element.setPreviewNum(previewno);
                    itemList.add(element);
                } else {
                    commonListElements.add(element);
                }

            }

            itemList.addAll(commonListElements);
            // Marks the header selected when every one of its channels is selected.
            if (isAllSelected(itemList)) {
                parentElement.setSelect(true);
            }

            childList.add(itemList);
            allList.addAll(itemList);
            // The same list objects are assigned on every pass, so only the reference matters.
            // With no devices these lines never run, and the just-cleared lists remain.
            mDeivceData.mParentList = parentList;
            mDeivceData.mAllList = allList;
            mDeivceData.mChildList = childList;
            mDeivceData.mShowList = showList;
        }

    }

    private void initGroupData() {
        ArrayList<ListElement> parentList = new ArrayList<ListElement>();
        ArrayList<ListElement> showList = new ArrayList<ListElement>();
        ArrayList<ListElement> allList = new ArrayList<ListElement>();
        ArrayList<ArrayList<ListElement>> childList = new ArrayList<ArrayList<ListElement>>();
        // Favorite views of type 0 become groups. Each group's channels come from its view channel
        // records.
        List<FavoriteView> views = ViewManager.instance().getViewsByType(0);
        for (int i = 0; i < views.size(); i++) {

            ArrayList<ListElement> itemList = new ArrayList<ListElement>();
            FavoriteView view = views.get(i);
            ListElement parentElement = new ListElement(view.getId(), -1, view.getName(), false, true, -1, null, 0,
                    false, 1, 0, -1);
            parentElement.setPosition(i);
            showList.add(parentElement);
            parentList.add(parentElement);
            allList.add(parentElement);
            List<ViewChannel> groupChannels = ViewChannelManager.instance().getChannelsByViewId(view.getId());
            List<ListElement> commonListElements = new ArrayList<ListElement>();
            for (ViewChannel groupChannel : groupChannels) {
                Channel channel = ChannelManager.instance().getChannelByID(groupChannel.getChannelId());
                // Records whose channel can no longer be found are skipped.
                if (channel != null) {
                    ListElement element = new ListElement(channel.getId(), channel.getNum(), channel.getName(), true,
                            false, view.getId(), view.getName(), 1, false, 1, 0, view.getId());
                    element.setPosition(i);
                    String path = CHNPICTURE_THM + channel.getdId() + "_" + channel.getId() + ".jpg";
                    element.setFilePath(path);
                    int previewno = channel.getPreviewNo();
                    if (previewno != -1) {
                        element.setPreviewNum(previewno);
                        itemList.add(element);
                    } else {
                        commonListElements.add(element);
                    }
                }
            }
            itemList.addAll(commonListElements);
            childList.add(itemList);
            allList.addAll(itemList);
            mGroupData.mParentList = parentList;
            mGroupData.mAllList = allList;
            mGroupData.mChildList = childList;
            mGroupData.mShowList = showList;
        }
    }

    private void initViewData() {
        ArrayList<ListElement> parentList = new ArrayList<ListElement>();
        ArrayList<ListElement> showList = new ArrayList<ListElement>();
        ArrayList<ListElement> allList = new ArrayList<ListElement>();
        ArrayList<ArrayList<ListElement>> childList = new ArrayList<ArrayList<ListElement>>();
        // A single fixed header with id -3 holds every type-1 favorite view, so this source always
        // has exactly one parent, even when there are no views.
        ListElement parentElement = new ListElement(-3, -1, mActivity.getResources().getString(
                R.string.view_favorite_title), false, true, -1, null, 0, false, 1, 0, -1);
        parentElement.setPosition(0);
        showList.add(parentElement);
        parentList.add(parentElement);
        allList.add(parentElement);

        ArrayList<ListElement> itemList = new ArrayList<ListElement>();
        List<FavoriteView> views = ViewManager.instance().getViewsByType(1);
        for (FavoriteView view : views) {
            // Uses the view's window count as the second argument, where channel rows pass the
            // channel number, and -3 as the parent id, matching the fixed header.
            ListElement element = new ListElement(view.getId(), view.getWinowdCount(), view.getName(), true, false, -3,
                    parentElement.getName(), 1, false, 1, 0, -1);
            element.setPosition(0);
            itemList.add(element);
        }

        childList.add(itemList);
        allList.addAll(itemList);
        mViewData.mParentList = parentList;
        mViewData.mAllList = allList;
        mViewData.mChildList = childList;
        mViewData.mShowList = showList;
    }

    /**
     * Returned by reference. Fragments copy these list references in initData, so after
     * initDataSource they must run initData again to see the new lists.
     */
    public DataSource getDevDataSource() {
        return mDeivceData;
    }

    public DataSource getGroupDataSource() {
        return mGroupData;
    }

    public DataSource getViewDataSource() {
        return mViewData;
    }

    public void onViewCollectionClick() {

        mListType = ListType.VIEW;
        if (mViewMode == ViewMode.LISTVIEW) {
            if (null == mViewCollectionFragment) {
                mViewCollectionFragment = new ViewCollectionFragment();
            }
            switchContent(mViewCollectionFragment);
        } else {
            if (null == mViewCollectionGridFragment) {
                mViewCollectionGridFragment = new ViewCollectionGridFragment();
            }
            switchContent(mViewCollectionGridFragment);
        }
    }

    private void switchContent(Fragment to) {
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // The first display adds the fragment and hides the current one. Later displays only
        // toggle visibility, which keeps each fragment's views.
        if (!to.isAdded()) {
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            transaction.add(R.id.list_fragment, to);
        } else {
            transaction.hide(mCurrentFragment);
            transaction.show(to);
        }
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state; the change can then be lost if that saved state is restored.
        transaction.commitAllowingStateLoss();
        // Updated after the commit, so the next switch hides this fragment.
        mCurrentFragment = to;
    }

    public void removeAllFragment() {
        // Nothing happens if no fragment has been shown since creation or the last removal.
        if (mCurrentFragment != null) {
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            if (mDeviceListFragment != null) {
                transaction.remove(mDeviceListFragment);
                // Nulling each reference makes the next click create a new fragment.
                mDeviceListFragment = null;
            }
            if (mDeviceGridFragment != null) {
                transaction.remove(mDeviceGridFragment);
                mDeviceGridFragment = null;
            }
            if (mChannelCollectionFragment != null) {
                transaction.remove(mChannelCollectionFragment);
                mChannelCollectionFragment = null;
            }
            if (mChannelCollectionGridFragment != null) {
                transaction.remove(mChannelCollectionGridFragment);
                mChannelCollectionGridFragment = null;
            }
            if (mViewCollectionFragment != null) {
                transaction.remove(mViewCollectionFragment);
                mViewCollectionFragment = null;
            }
            if (mViewCollectionGridFragment != null) {
                transaction.remove(mViewCollectionGridFragment);
                mViewCollectionGridFragment = null;
            }
            transaction.commitAllowingStateLoss();
            mCurrentFragment = null;
        }
    }

    public void unInit() {
        // Clears the shared lists before dropping the instance, so fragments still bound to them
        // see empty data.
        clearDataSource();
        instance = null;
    }
}
