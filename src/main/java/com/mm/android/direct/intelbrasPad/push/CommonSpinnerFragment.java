/*
 * Shows a titled list of SpinnerItem choices, in single- or multi-select mode, and reports the
 * choice back to the hosting activity under a caller-given event id. A caller builds it with
 * createInstance, which attaches the adapter directly, and supplies arguments such as those from
 * getBundleByParams; initDate reads those arguments in onCreateView, so they must be set before
 * the view is created. Single-select sends the chosen index as soon as a row is tapped, while
 * multi-select gathers indexes and sends them only when the title's back button is pressed. The
 * adapter is saved in onSaveInstanceState and rebuilt from that state in onCreate.
 */
package com.mm.android.direct.intelbrasPad.push;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerAdapter;
import com.mm.android.direct.intelbrasPad.adapter.SpinnerItem;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;

import java.util.ArrayList;

public class CommonSpinnerFragment extends BaseFragment
        implements BaseFragment.onKeyDownLister
{
    public static final String TITLE = "title";
    
    public static final String MUTSELECT = "isMutSelect";
    
    public static final String EVENTID = "eventId";
    
    public static final String POSITION = "position";
    
    /**
     * Set to the live fragment in onCreate and onResume and cleared in onDestroy, so it is null
     * while no instance is alive.
     */
    public static CommonSpinnerFragment instance = null;
    
    public static CommonSpinnerFragment createInstance(SpinnerAdapter adapter)
    {
        CommonSpinnerFragment fragment = new CommonSpinnerFragment();
        fragment.mAdapter = adapter;
        return fragment;
    }
    
    public static Bundle getBundleByParams(String title, boolean isMutSelect,
            int eventId)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MUTSELECT, isMutSelect);
        bundle.putInt(EVENTID, eventId);
        bundle.putString(TITLE, title);
        return bundle;
    }
    
    private SpinnerAdapter mAdapter;
    
    private String mTitle;
    
    private int mEnventId;
    
    private boolean mIsMutSelect;
    
    private ListView mListView;
    
    private ArrayList<Integer> mSelectIndexes;
    
    private boolean mIsBack;
    
    private boolean mKeyBack;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null)
        {
            // Replaces the adapter given to createInstance, which does not survive recreation,
            // with one restored from the state written in onSaveInstanceState.
            mAdapter = new SpinnerAdapter(savedInstanceState, getActivity());
        }
        
        instance = this;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout,
                container, false);
        initDate();
        initViewElement(view);
        
        this.setOnBackKeyLister(this);
        
        return view;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        if (instance != null)
        {
            instance = null;
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (instance == null)
        {
            instance = this;
        }
        
        // 隐藏软键盘的显示
        hindSoftKeyboard();
    }
    
    private void initDate()
    {
        mSelectIndexes = mAdapter.getSeletedList();
        mTitle = getArguments().getString(TITLE);
        mIsMutSelect = getArguments().getBoolean(MUTSELECT);
        mEnventId = getArguments().getInt(EVENTID);
        // Optional arguments not set by getBundleByParams; both default to true, meaning
        // single-select closes the list and the back key is handled here.
        mIsBack = getArguments().getBoolean("isBack", true);
        mKeyBack = getArguments().getBoolean("isKeyBack", true);
    }
    
    private void initViewElement(View view)
    {
        mListView = (ListView)view.findViewById(R.id.common_list);
        
        // 增加一个头部空数据分割线
        View headerView = new View(getActivity());
        // The blank header takes list position 0, so every click position is one higher than the
        // adapter index; tapping the third item gives position 3 and index 2.
        mListView.addHeaderView(headerView);
        
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position,
                    long arg3)
            {
                if (mIsMutSelect == false)
                {
                    int count = mAdapter.getCount();
                    // Clears every other item so exactly one stays checked in single-select mode.
                    for (int i = 0; i < count; i++)
                    {
                        SpinnerItem item = mAdapter.getItem(i);
                        if(i == (position-1))
                            item.isChecked = true;
                        else
                            item.isChecked = false;
                    }
                    
                    // The list is either closed or redrawn before the chosen index is sent to the
                    // activity.
                    if(mIsBack)
                    	goBack();	
                    else
                    	mAdapter.notifyDataSetChanged();
                    
                    Bundle bundle = new Bundle();
                    bundle.putInt(POSITION, position-1);
                    sendToActivity(mEnventId, bundle, R.id.main_fragment);
                }
                else
                {
                    SpinnerItem item = mAdapter.getItem(position - 1);
                    if (item.isChecked)
                    {
                        item.isChecked = false;
                        // Removes by value with Integer.valueOf; passing a bare int would remove
                        // by list position instead.
                        mSelectIndexes.remove(Integer.valueOf(position - 1));
                    }
                    else
                    {
                        item.isChecked = true;
                        mSelectIndexes.add(position - 1);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                
            }
        });
        
        initTitle(view);
    }
    
    private void initTitle(View view)
    {
    	View parentView = view.findViewById(R.id.parent);
        // titleTheme and leftVisable are optional arguments that default to 0.
        int mTitleTheme = getArguments().getInt("titleTheme", 0);
        CommonTitle title = (CommonTitle)view.findViewById(R.id.common_title);
        title.setTheme(mTitleTheme);
        int visibility = getArguments().getInt("leftVisable", 0);
        title.setLeftVisibility(visibility);
        title.setLeftIcon(R.drawable.common_title_back);
        title.setLeftListener(new TitleClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Only this title back button reports the multi-select result; the hardware back
                // key in onBackPressed leaves without sending indexList.
                if (mIsMutSelect)
                {
                    goBack();
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("indexList", mSelectIndexes);
                    sendToActivity(mEnventId, bundle, R.id.main_fragment);
                }
                else
                {
                    goBack();
                }
            }
        });
        
        // 4 is the value of View.INVISIBLE, so both right-hand title buttons are hidden but still
        // take up space.
        title.setRightVisibility(4);
        
        title.setRightExVisibility(4);
        
        title.setTitleText(mTitle);

        // Theme 1 hides the header divider, theme 2 swaps the parent background for the popup list
        // background, theme 3 does both, and any other value changes nothing.
        switch (mTitleTheme)
        {
            case 1:
            {
            	mListView.setHeaderDividersEnabled(false);
                break;
            }
            case 2:
            {
            	parentView.setBackgroundDrawable(null);
                mListView.setBackgroundResource(R.drawable.common_popup_list_bg);
                break;
            }
            case 3:
            {
            	mListView.setHeaderDividersEnabled(false);
            	parentView.setBackgroundDrawable(null);
                mListView.setBackgroundResource(R.drawable.common_popup_list_bg);
                break;
            }
            default:
            {
                break;
            }
        }
    }
    
    @Override
    public void handleMessege(int eventId, Bundle bundle)
    {
    }
    
    @Override
    public boolean onBackPressed()
    {
        // Returning false when isKeyBack is false leaves the back key to other handlers.
        if (!mKeyBack)
        {
            return false;
        }
        goBack();
        return true;
    }
    
    public void goBack()
    {
    	// The fragment manager is null once the fragment is detached, in which case nothing is
    	// done.
    	if(getFragmentManager()!=null){
    	getFragmentManager().popBackStack();
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.remove(this);
        // Allows state loss so closing still works after the activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        mAdapter.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        // Undoes the registration made in onCreateView so the back key no longer reaches a
        // fragment without a view.
        setOnBackKeyLister(null);
    }
}
