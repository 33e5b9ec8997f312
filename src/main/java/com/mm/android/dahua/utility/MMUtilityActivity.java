/*
 * Shows the alarm_motion_config layout as the content view when the activity is created.
 */
package com.mm.android.dahua.utility;

import android.app.Activity;
import android.os.Bundle;

import com.mm.android.direct.intelbrasPad.R;

public class MMUtilityActivity extends Activity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_motion_config);
	}

}
