/*
 * Shows an about page with a title bar and the app's version name from the package manager. The
 * title text is the string resource passed as the "helpTitle" argument, which the host fragment
 * sets before attaching this one.
 */
package com.mm.android.direct.intelbrasPad.help;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;

public class HelpAboutFragment extends BaseFragment {
	private int mTitleId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_about_fragment, container, false);
		// Must run before initViewElement, because initTitle reads mTitleId.
		initDatas();
		initViewElement(view);
		return view;
	}
	
	private void initDatas(){
		// Expects a non-null arguments bundle; a missing "helpTitle" key yields 0.
		mTitleId = getArguments().getInt("helpTitle");
	}
	
	private void initViewElement(View view){
		initTitle(view);
		TextView versionCode = (TextView)view.findViewById(R.id.version);
		try {
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			// The label reads as the localized prefix followed directly by versionName, with no
			// separator added here.
			versionCode.setText(new StringBuilder(
					getString(R.string.help_version_code))
					.append(pi.versionName).toString());
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the label keeps the text from its layout.
			e.printStackTrace();
		}
	}
	
	private void initTitle(View view) {
		CommonTitle titleView = ((CommonTitle) view.findViewById(R.id.common_title));
		titleView.setTheme(1);
		// INVISIBLE hides both side buttons but keeps their layout space.
		titleView.setLeftVisibility(View.INVISIBLE);
		titleView.setRightVisibility(View.INVISIBLE);
		titleView.setTitleText(getString(mTitleId));
	}

	@Override
	public void handleMessege(int eventId, Bundle bundle) {

	}
}
