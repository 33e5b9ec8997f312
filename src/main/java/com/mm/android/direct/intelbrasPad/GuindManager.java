/*
 * Keeps one boolean per guide screen (list, live and playback) in a private SharedPreferences file
 * named dmss_guide. Callers get the one shared instance through instance(Context) and then read or
 * write a flag.
 */
package com.mm.android.direct.intelbrasPad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于保存提示页是否提示过
 *
 */
public class GuindManager {
	/**
	 * Created on the first instance call and reused afterwards, so the Context passed by later
	 * calls is ignored.
	 */
	private static GuindManager mManager = null;
	private Context mContext = null;
	private static String LIST_GUIDE = "guideList";
	private static String LIVE_GUIDE = "guideLive";
	private static String PLAYBACK_GUIDE = "guidePlayback";
	private SharedPreferences mGuideSharedPreferences = null;
	
	public static GuindManager instance(Context context){
		if( null == mManager )
			mManager = new GuindManager(context);
		
		return mManager;
	}
	
	private GuindManager(Context context){
		mContext = context;
		mGuideSharedPreferences = mContext.getSharedPreferences("dmss_guide",
				Context.MODE_PRIVATE);
	}
	
	public boolean getListGuideEnable(){		
		boolean result = true;
		// A key that has never been written reads as true, so a guide counts as enabled until it
		// is set.
		result = mGuideSharedPreferences.getBoolean(LIST_GUIDE, true);	
		return result;
	}
	
	public void setListGideEnable(boolean enable){		
		SharedPreferences.Editor editor = mGuideSharedPreferences.edit();	
		editor.putBoolean(LIST_GUIDE, enable);
		// commit writes the change before returning and reports whether it succeeded; that result
		// is discarded here.
		editor.commit();
	}
	
	public boolean getLiveGuideEnable(){			
		return mGuideSharedPreferences.getBoolean(LIVE_GUIDE, true);		
	}
	
	public void setLiveGideEnable(boolean enable){		
		SharedPreferences.Editor editor = mGuideSharedPreferences.edit();	
		editor.putBoolean(LIVE_GUIDE, enable);
		editor.commit();
	}
	
	public boolean getPlaybackGuideEnable(){			
		return mGuideSharedPreferences.getBoolean(PLAYBACK_GUIDE, true);		
	}
	
	public void setPlaybackGideEnable(boolean enable){		
		SharedPreferences.Editor editor = mGuideSharedPreferences.edit();	
		editor.putBoolean(PLAYBACK_GUIDE, enable);
		editor.commit();
	}	
}
