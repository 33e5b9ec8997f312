/*
 * Hosts the favorites screen as two menu rows above a child container, and shows the channel group
 * list first. Clicking a row marks it selected, clears the other row, and replaces the container
 * content with a new FavoriteGroupFragment or FavoriteViewFragment through the child fragment
 * manager. The children open their name dialogs with startActivityForResult on this fragment, so
 * the results arrive in onActivityResult here. That method passes the entered name to the child
 * currently in the container, but only when the child's type matches the request code.
 */
package com.mm.android.direct.intelbrasPad.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;

public class FavoriteManagerFragment extends BaseFragment {
    /**
     * Both menu rows reuse the device item layout, and their click listeners keep only one of them
     * selected at a time.
     */
    private View mChannelFavBtn;
    private View mViewFavBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_manager_fragment_layout, container, false);

        // Init data
        initDate();

        // Init interface
        initViewElement(view);

        // Show the channel favorite fragment first
        FavoriteGroupFragment deviceClassificationFragment = new FavoriteGroupFragment();
        // The channel group list is shown by default. This matches the selected states set at the
        // end of initViewElement.
        switchContent(deviceClassificationFragment);

        return view;
    }

    private void initDate() {

    }

    private void initViewElement(View view) {
        /* Init title */
        initTitle();

        /* Init menu list */
        mChannelFavBtn = view.findViewById(R.id.favorite_devicecollection_btn);
        TextView chnFavTextView = (TextView) mChannelFavBtn.findViewById(R.id.device_item_desc);
        ImageView chnFavImageView = (ImageView) mChannelFavBtn.findViewById(R.id.device_icon);
        // The arrow of the shared row layout is hidden on both menu rows, leaving only the
        // description and icon visible.
        mChannelFavBtn.findViewById(R.id.device_arrow).setVisibility(View.GONE);

        mViewFavBtn = view.findViewById(R.id.favorite_viewcollection_btn);
        TextView viewFavTextView = (TextView) mViewFavBtn.findViewById(R.id.device_item_desc);
        ImageView viewFavImageView = (ImageView) mViewFavBtn.findViewById(R.id.device_icon);
        mViewFavBtn.findViewById(R.id.device_arrow).setVisibility(View.GONE);

        chnFavTextView.setText(R.string.group_title);
        chnFavImageView.setBackgroundResource(R.drawable.favorite_body_chnfav);
        viewFavTextView.setText(R.string.view_favorite_title);
        viewFavImageView.setBackgroundResource(R.drawable.favorite_body_viewfav);

        mChannelFavBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewFavBtn.setSelected(false);
                mChannelFavBtn.setSelected(true);
                // A new instance is created on every click, so even reselecting the current row
                // replaces the shown fragment with a fresh one.
                Fragment channelFavFragment = new FavoriteGroupFragment();
                switchContent(channelFavFragment);
            }
        });

        mViewFavBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mChannelFavBtn.setSelected(false);
                mViewFavBtn.setSelected(true);
                Fragment viewFavFragment = new FavoriteViewFragment();
                switchContent(viewFavFragment);
            }
        });

        mChannelFavBtn.setSelected(true);
        mViewFavBtn.setSelected(false);
    }

    private void initTitle() {
        // The title bar is looked up in the hosting activity rather than in this fragment's
        // layout, so the activity's view must already exist. Only the center text is set here, and
        // the two right-side icons are hidden.
        View titleLayout = getActivity().findViewById(R.id.title_layout);

        ImageView titleRight = (ImageView) titleLayout.findViewById(R.id.title_right);
        titleRight.setVisibility(View.INVISIBLE);

        ImageView titleLeftEx = (ImageView) titleLayout.findViewById(R.id.title_right_ex);
        titleLeftEx.setVisibility(View.INVISIBLE);

        TextView titleCenter = (TextView) titleLayout.findViewById(R.id.title_center);
        titleCenter.setText(R.string.fun_favorite);
    }

    private void switchContent(Fragment fragment) {
        // The child fragment manager keeps the content inside this fragment's own right_fragment
        // container. commitAllowingStateLoss does not throw if the activity state is already
        // saved, but the change may then not survive a restore.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pass the entered group or view name on to the currently shown child fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 104 and 105 carry a group name, and 103 and 106 carry a view name. Each is
        // delivered only when the matching child type is in the container and the extra is
        // present; otherwise it is dropped. For example, a rename result (106) that arrives after
        // the user switched to the group row is ignored.
        switch (requestCode) {
            case 104:
            case 105: {
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
                if (null != fragment && fragment instanceof FavoriteGroupFragment) {
                    if (null != data) {
                        String groupName = data.getStringExtra("groupname");
                        if (null != groupName) {
                            ((FavoriteGroupFragment) fragment).getResultData(requestCode, groupName);
                        }
                    }
                }

                break;
            }
            case 103:
            case 106: {
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
                if (null != fragment && fragment instanceof FavoriteViewFragment) {
                    if (null != data) {
                        String viewName = data.getStringExtra("viewname");
                        if (null != viewName) {
                            ((FavoriteViewFragment) fragment).getResultData(requestCode, viewName);
                        }
                    }
                }

                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void handleMessege(int msgId, Bundle bundle) {
        // Do nothing
    }
}
