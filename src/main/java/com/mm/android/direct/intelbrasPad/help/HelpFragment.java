/*
 * Hosts the help screen: a list of topics and a child fragment area showing the selected topic.
 * The list comes from an XML raw resource, filtered by the available functions. onCreateView
 * parses the list, then shows the topic at mCurrentID in a HelpWebViewFragment. Taps on the list
 * and orientation changes both go through switchContent, which builds arguments from mData at
 * mCurrentID and replaces the child fragment. The last list entry opens HelpAboutFragment instead
 * of a web page, and entry 1 loads its "_V" page variant in portrait.
 */
package com.mm.android.direct.intelbrasPad.help;

import android.content.res.Configuration;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment {
	/**
	 * Index into mData of the shown topic; row states and switchContent both key off it.
	 */
	private int mCurrentID = 0;
	/**
	 * True when the screen is taller than it is wide; decides whether topic 1 uses its "_V" page.
	 */
	private boolean mIsPort = false;
	private MyAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_fragment_layout, container, false);
		// Must precede switchContent below, which reads mData and mAdapter.
		initDate();
		initViewElement(view);
		HelpWebViewFragment helpWebViewFragment = new HelpWebViewFragment();
		// The opening page never uses the "_V" variant, even for topic 1 in portrait.
		switchContent(helpWebViewFragment, false);
		return view;
	}
	private ArrayList<HelpItem> mData;
	
	private void initDate(){
		if (getActivity().getWindowManager().getDefaultDisplay().getHeight() > getActivity()
				.getWindowManager().getDefaultDisplay().getWidth()) {
			mIsPort = true;
		}
		else{
			mIsPort = false;
		}
		// Defaults to 0 when the caller passed no "helpId".
		mCurrentID = getArguments().getInt("helpId",0);
		mData = parseDemosXml();
		mAdapter = new MyAdapter();
	}
	
	private void initViewElement(View view){
		initTitle();
		ListView listView = (ListView)view.findViewById(R.id.listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Tapping the topic already shown does nothing, so the page is not reloaded.
				if(mCurrentID == position){
					return;
				}
				// Set before switchContent, which builds its arguments from mCurrentID.
				mCurrentID = position;
				// The last entry, whatever its id, is the about page.
				if(position == mAdapter.getCount() - 1){
					HelpAboutFragment helpAboutFragment = new HelpAboutFragment();
					switchContent(helpAboutFragment, false);
					return;
				}
				HelpWebViewFragment helpWebViewFragment = new HelpWebViewFragment();
				if(mCurrentID == 1){
					switchContent(helpWebViewFragment, mIsPort);
				}
				else{
					switchContent(helpWebViewFragment, false);
				}
				
			}});
	}
	
	private void initTitle(){
		View titleLayout = getActivity().findViewById(R.id.title_layout);
		// Looks in the activity's layout, not this fragment's, so the host activity must contain
		// title_layout.
		ImageView imageView = (ImageView)titleLayout.findViewById(R.id.title_right);
		imageView.setVisibility(View.GONE);
		TextView titleTextView = (TextView)titleLayout.findViewById(R.id.title_center);
		titleTextView.setText(R.string.fun_help);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			mIsPort = true;
		}
		else{
			mIsPort = false;
		}
		// Only topic 1 has a portrait-specific page, so only it is reloaded to swap between the
		// normal and "_V" file.
		if(mCurrentID == 1){
			HelpWebViewFragment helpWebViewFragment = new HelpWebViewFragment();
			switchContent(helpWebViewFragment, mIsPort);
		}
	}

	private String changeUrl(String url){
		// Example: "help_Live.html" is cut before the last ".html" to "help_Live", which becomes
		// "help_Live_V.html".
		int index = url.lastIndexOf(".html");
		String tempUrl = url.substring(0, index);
		return new StringBuilder(tempUrl).append("_V").append(".html").toString();
	}
	
	private void switchContent(Fragment fragment, boolean need_change_url) {
		Bundle bundle = new Bundle();
		// These arguments are read by HelpWebViewFragment and HelpAboutFragment: helpTitle is a
		// string resource id, helpUrl a file name relative to the language folder, and helpId the
		// list position.
		bundle.putInt("helpTitle", mData.get(mCurrentID).titleID);
		if(need_change_url){
			bundle.putString("helpUrl",changeUrl(mData.get(mCurrentID).helpFileName));
		}
		else{
			bundle.putString("helpUrl",mData.get(mCurrentID).helpFileName);
		}
		bundle.putInt("helpId",mCurrentID);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
        // Allows the commit after state has been saved, such as around rotation, at the cost of
        // losing this change if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // Redraws the rows so the newly current one shows as disabled.
        mAdapter.notifyDataSetChanged();
	}
	
	private class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HelpItem getItem(int positon) {
			return mData.get(positon);
		}
		
		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						getActivity()).inflate(R.layout.device_item,
						null);
				holder.deviceId = (TextView) convertView
						.findViewById(R.id.device_item_id);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.deviceImage = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.deviceArrow = (ImageView)convertView
						.findViewById(R.id.device_arrow);
				holder.view = convertView.findViewById(R.id.device_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String deviceId = mData.get(position).id;
			int titleID = mData.get(position).titleID;
			String name = getString(titleID);
			holder.deviceId.setText(deviceId);
			holder.deviceName.setText(name);
			holder.deviceImage.setVisibility(View.GONE);
			holder.deviceArrow.setVisibility(View.GONE);
			// The current topic's row is disabled as a selection mark and every other row is
			// enabled; both branches are needed because recycled views keep their old state.
			if (position != mCurrentID) {
				holder.view.setEnabled(true);
				holder.deviceName.setEnabled(true);
			} else {
				holder.view.setEnabled(false);
				holder.deviceName.setEnabled(false);
			}
			return convertView;
		}  
		
		class ViewHolder{
			TextView deviceId;
			TextView deviceName;
			ImageView deviceImage;
			ImageView deviceArrow;
			View view;
		}
	}

	private ArrayList<HelpItem> parseDemosXml() {
		final ArrayList<HelpItem> items = new ArrayList<HelpItem>();
		// One mutable item collects the child texts of each <item>, so a field missing from an
		// <item> keeps the previous item's value.
		final HelpItem currentItem = new HelpItem();
		final String[] functionItems = UIUtility.getFunctionItems(getActivity());
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener(){
			public void end() {
				
				// With no function list every item is kept; otherwise ids "-1" and "-2" are always
				// kept and other ids only if they appear in the list.
				if(functionItems != null){
					boolean contains_id = false;
					if(currentItem.id.equals("-1") || currentItem.id.equals("-2")){
						contains_id = true;
					}
					else{
						for(int i = 0; i < functionItems.length; i++){
							if(functionItems[i].equals(currentItem.id)){
								contains_id = true;
								break;
							}
						}
					}
					
					if(!contains_id){
						return;
					}
				}
				// Copies because currentItem is reused for the next element.
				items.add(currentItem.copyObj());
			}
        });
		item.getChild("title").setEndTextElementListener(new EndTextElementListener(){
			public void end(String value) {    
				// The value must be a full resource name, since no type or package is passed;
				// getIdentifier returns 0 when nothing matches.
				int resId = getResources().getIdentifier(value, null, getActivity().getPackageName());
				currentItem.titleID = resId;
            }
        });
		item.getChild("id").setEndTextElementListener(new EndTextElementListener(){
			public void end(String value) {    
				currentItem.id = value;
            }
        });
		item.getChild("htmlFile").setEndTextElementListener(new EndTextElementListener(){
			public void end(String value) {    
				currentItem.helpFileName = value;
            }
        });
		try {     
            Xml.parse(this.getResources().openRawResource(R.raw.help_listitems),  
                    Xml.Encoding.UTF_8, root.getContentHandler());    
        } catch (Exception e) { 
            // Any read or parse failure aborts the fragment's creation.
            throw new RuntimeException(e);    
        }                      
        return items;
	}

	@Override
	public void handleMessege(int eventId, Bundle bundle) {
		
	}
	
}
