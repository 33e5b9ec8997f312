/*
 * Shows the stored e-maps as a grid, with title-bar buttons to add a map and to toggle an edit
 * mode for deleting. The mEMapList list is shared with EMapAdapter and reloaded in place from
 * EMapManager whenever maps may have changed. Opening or adding a map starts EMapManagerActivity
 * for a result, and every return reloads the list. The adapter calls back into isDataSedEmpty
 * after each data change to hide or show the grid and edit button, and into onDeleteAction for
 * deletes. Edit mode lives in the adapter, and the title icons are kept in step with it here.
 */
package com.mm.android.direct.intelbrasPad.emap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.db.EMap;
import com.mm.android.direct.intelbrasPad.db.EMapManager;
import com.mm.android.direct.intelbrasPad.emap.adapter.EMapAdapter;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.ExpendListView.BaseGridView;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;

import java.util.ArrayList;

public class EMapFragment extends BaseFragment implements View.OnClickListener, EMapAdapter.OnAdapterChanged {
    /**
     * Static handle to the live fragment; set on creation and resume, cleared in onDestroy.
     */
    public static EMapFragment instance = null;
    private ImageView titleRight;
    private ImageView titleRightEx;
    private View mGridViewLy;

    private boolean mIsPortrait;
    /**
     * Request code that onActivityResult matches to decide when to reload the list.
     */
    private int OPEN_EMAP = 101;

    private EMapAdapter mAdapter;
    private BaseGridView mGridView;
    /**
     * The adapter holds this same list object, so it must be cleared and refilled, never replaced.
     */
    private ArrayList<EMap> mEMapList = new ArrayList<EMap>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emap_fragment_layout, container, false);
        initDate();
        // 初始化相关View
        initViewElement(view);
        // While in edit mode, Back leaves edit mode and consumes the key; otherwise Back falls
        // through to default handling.
        setOnBackKeyLister(new onKeyDownLister() {
            @Override
            public boolean onBackPressed() {
                if (mAdapter.getEditMode()) {
                    changeEidtMode();
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    private void initDate() {
        getScreenConfig();
        instance = this;

        getEmapData();
    }

    /**
     * Mutates the list in place so the adapter, which keeps a reference to it, sees the new rows
     * after notifyDataSetChanged.
     */
    private void getEmapData() {
        if (!mEMapList.isEmpty()) {
            mEMapList.clear();
        }

        ArrayList<EMap> list = EMapManager.instance().getAllEmap();
        mEMapList.addAll(list);
    }

    private void getScreenConfig() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // Width equal to height counts as portrait, so a square display gets the 2-column grid.
        mIsPortrait = (screenWidth <= screenHeight) ? true : false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (instance == null)
            instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (instance != null)
            instance = null;
    }

    @Override
    public void handleMessege(int msgId, Bundle data) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the back-key handler, which refers to mAdapter, once the view is gone.
        setOnBackKeyLister(null);
    }

    private void initViewElement(View parent) {
        initTitle();

        mGridView = (BaseGridView) parent.findViewById(R.id.emap_list);
        mGridViewLy = (View) parent.findViewById(R.id.emap_list_ly);

        mAdapter = new EMapAdapter(getActivity(), mEMapList);
        mAdapter.setAdapterListener(this);
        mGridView.setAdapter(mAdapter);
        // Needs mIsPortrait, which initDate has already set through getScreenConfig.
        setGridNum();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode taps do nothing, so the only action there is the delete icon.
                if (!mAdapter.getEditMode()) {
                    openEMap(mEMapList.get(position));
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles, so it can also leave edit mode.
                changeEidtMode();
                return true;
            }
        });

        // Initial visibility is set here because the adapter reports emptiness only after a data
        // change.
        if (mEMapList.isEmpty()) {
            mGridViewLy.setVisibility(View.GONE);
            titleRightEx.setVisibility(View.GONE);
        } else {
            mGridViewLy.setVisibility(View.VISIBLE);
            titleRightEx.setVisibility(View.VISIBLE);
        }

        titleRight.setOnClickListener(this);
        titleRightEx.setOnClickListener(this);
    }

    private void initTitle() {
        View title = getActivity().findViewById(R.id.title_layout);
        titleRight = (ImageView) title.findViewById(R.id.title_right);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setImageResource(R.drawable.common_title_add);

        titleRightEx = (ImageView) title.findViewById(R.id.title_right_ex);
        titleRightEx.setVisibility(View.VISIBLE);
        titleRightEx.setImageResource(R.drawable.common_title_edit);

        final TextView view = (TextView) title.findViewById(R.id.title_center);
        view.setText(R.string.fun_E_MAP);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is re-read from the display before the column count is reset.
        getScreenConfig();
        setGridNum();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Portrait gives 2 columns, landscape 4.
     */
    private void setGridNum() {
        if (mIsPortrait) {
            mGridView.setNumColumns(2);
        } else {
            mGridView.setNumColumns(4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_ex:
                MainActivity.getInstance().hideMainMenu();
                changeEidtMode();
                break;

            case R.id.title_right:
                MainActivity.getInstance().hideMainMenu();
                openEMap(null);
                break;
        }
    }

    /**
     * Entering edit mode hides the add button and shows the confirm icon; leaving restores the add
     * button and the edit icon. The adapter flag flips last, and its notifyDataSetChanged redraws
     * items with or without delete icons.
     */
    private void changeEidtMode() {
        boolean is_edit = mAdapter.getEditMode();
        if (is_edit) {
            titleRight.setVisibility(View.VISIBLE);
            titleRightEx.setImageResource(R.drawable.common_title_edit);
        } else {
            titleRight.setVisibility(View.GONE);
            titleRightEx.setImageResource(R.drawable.common_title_ok);
        }

        mAdapter.setEditMode(!is_edit);
    }

    /**
     * A null map means adding: only "add"=true is sent. For an existing map its id, name, path and
     * description are sent and "add" is overwritten with false.
     */
    private void openEMap(EMap emap) {
        Intent i = new Intent();
        i.setClass(getActivity(), EMapManagerActivity.class);
        i.putExtra("add", true);
        if (emap != null) {
            i.putExtra("id", emap.getEmapId());
            i.putExtra("name", emap.getEmapName());
            i.putExtra("path", emap.getEmapPath());
            i.putExtra("desc", emap.getEmapDesc());
            i.putExtra("add", false);
        }
        startActivityForResult(i, OPEN_EMAP);
        getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever resultCode is, including when the user cancels.
        if (requestCode == OPEN_EMAP) {
            getEmapData();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void isDataSedEmpty(boolean empty) {
        if (empty) {
            mGridViewLy.setVisibility(View.GONE);
            titleRightEx.setVisibility(View.GONE);
            if (mAdapter != null) {
                if (mAdapter.getEditMode()) {
                    titleRight.setVisibility(View.VISIBLE);
                    titleRightEx.setImageResource(R.drawable.common_title_edit);
                    mAdapter.setEditMode(false);
                }
            }
        } else {
            mGridViewLy.setVisibility(View.VISIBLE);
            titleRightEx.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteAction(final EMap eMap) {
        // Only after confirmation the database row is removed, the map's folder is deleted and the
        // list is reloaded. The reload can trigger isDataSedEmpty(true) if it was the last map.
        showConfirmAndCancelDialog(getActivity(), R.string.common_msg_del_confirm, new MyAlertDialog.OnClickListener() {
            @Override
            public void onClick(MyAlertDialog dialog, int which) {
                EMapManager.instance().delDeviceById(eMap.getEmapId());
                UIUtility.DeleteFolder(eMap.getEmapPath());

                getEmapData();
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
