/*
 * Shows one help topic as a local HTML page in a WebView under a title bar. Arguments from the
 * host give the title resource, list position and file name. The file is looked up in an asset
 * folder picked by the device's country, and one topic is swapped to a no-quick variant under OEM
 * settings.
 */
package com.mm.android.direct.intelbrasPad.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseFragment;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.utility.Configure;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;

import java.util.Locale;

public class HelpWebViewFragment extends BaseFragment {
	
	private String helpPathPrefixEN = "file:///android_asset/help/html-en/";
	private String helpPathPrefixZH = "file:///android_asset/help/html-zh/";
	private String helpPathPrefixPT = "file:///android_asset/help/html-pt/";
	
	private WebView mWebview = null;
	private String urlPrefix = helpPathPrefixEN;
	private String mUrl;
	private int mTitleId;
	private int mId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs here so that Configure.screenDensity is set before initViewElement reads it.
		Configure.init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_webview_fragment, container, false);
		initDatas();
		initViewElement(view);
		return view;
	}
	
	private void initDatas(){
		Locale l = Locale.getDefault();
		// Picks by country code, not language: CN gets html-zh, BR or PT get html-pt, and any
		// other country gets html-en, so en_BR also gets the Portuguese pages.
		String lan = l.getCountry();
		if(lan.equals("CN")){
			urlPrefix = helpPathPrefixZH;
		}
		else if(lan.equals("BR") || lan.equals("PT")){
			urlPrefix = helpPathPrefixPT;
		}
		else{
			urlPrefix = helpPathPrefixEN;
		}
		mId = getArguments().getInt("helpId");
		mTitleId = getArguments().getInt("helpTitle");
		String pathName = getArguments().getString("helpUrl");
		mUrl = new StringBuilder(urlPrefix).append(pathName).toString();
		// For list position 4, when the OEM config reports quick as "false" and OS version as
		// "true", every "help_Device" in the URL becomes "help_Device_no_quick".
		if(mId == 4 && OEMConfig.instance().getIsNeedQuick().equals("false") 
				&& OEMConfig.instance().getIsOSVersion().equals("true")){
			mUrl = mUrl.replace("help_Device", "help_Device_no_quick");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViewElement(View view){
		initTitle(view);
		mWebview = (WebView)view.findViewById(R.id.webview);
		// The scale is a percentage, so a density of 2.0 gives 210.
		mWebview.setInitialScale((int)(105 * Configure.screenDensity));
        WebSettings webSet = mWebview.getSettings();
        webSet.setBuiltInZoomControls(false);
        webSet.setJavaScriptEnabled(true);
        webSet.setAllowFileAccess(true); 
		mWebview.loadUrl(mUrl);
	}

	private void initTitle(View view) {
		CommonTitle titleView = ((CommonTitle) view.findViewById(R.id.common_title));
		titleView.setTheme(1);
		titleView.setLeftVisibility(View.INVISIBLE);
		titleView.setRightVisibility(View.INVISIBLE);
		titleView.setTitleText(getString(mTitleId));
	}

	@Override
	public void handleMessege(int eventId, Bundle bundle) {

	}

}
