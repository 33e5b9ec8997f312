/*
 * Lets the user pick favorite channels in a dialog by hosting a device/channel tree and relaying
 * the choice back. onCreateView seeds ListFragmentManager with the channel ids given to the
 * constructor. It then adds a DeviceChannelListFragment in tree type 4 to the fav_tree container
 * as a child fragment. When that child confirms, the chosen id list goes to the registered
 * FavTreePopListener and the dialog closes. Closing in any way reports onDismiss and drops the
 * listener.
 */
package com.mm.android.direct.intelbrasPad.favorite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.list.BaseListFragment;
import com.mm.android.direct.intelbrasPad.list.DeviceChannelListFragment;
import com.mm.android.direct.intelbrasPad.list.ListFragmentManager;

import java.util.ArrayList;

public class FavTreeDialogFragment extends DialogFragment implements BaseListFragment.onConfirmListener
{

    private FragmentActivity mActivity;
    private FavTreePopListener mListener = null;
    private ArrayList<Integer> mFavoriteList = new ArrayList<Integer>();
    
    public FavTreeDialogFragment()
    {
    }

    /**
     * The activity and id list set here are what onCreateView hands to ListFragmentManager.
     */
    public FavTreeDialogFragment(FragmentActivity context, ArrayList<Integer> list)
    {
        mActivity = context;
        mFavoriteList = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.favorite_device_tree_layout, container, false);

        // Seeding happens before the child fragment is built and added, so the tree is set up from
        // the ids the caller passed in.
        ListFragmentManager.getInstance(mActivity).initDataSource(mFavoriteList);
        
        DeviceChannelListFragment fragment = new DeviceChannelListFragment();
        // tree type 4: favorite channel selection
        fragment.setTreeType(4);
        // The child reports its confirmation back to this dialog through onConfirmClick below.
        fragment.setonConfirmListener(this);
        
        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fav_tree, fragment);
        fragmentTransaction.commitAllowingStateLoss();

        return view;
    }

    public void setFavTreePopListener(FavTreePopListener listener)
    {
        mListener = listener;
    }

    public interface FavTreePopListener
    {
        public void onConfirmClick(ArrayList<Integer> list);
        public void onDismiss();
    }

    @Override
    public void onConfirmClick(ArrayList<Integer> list)
    {
        if(mListener != null)
        {
            mListener.onConfirmClick(list);
        }
        // Dismissing leads to onDismiss below, so a listener receives onConfirmClick first and
        // then onDismiss.
        this.dismissAllowingStateLoss(); 
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(mListener != null)
        {
            mListener.onDismiss();
        }
        // Clearing the listener after notifying it means later dismiss callbacks reach no one.
        mListener = null;
    }
}
