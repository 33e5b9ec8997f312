package com.mm.android.dhproxy.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.mm.android.direct.intelbrasPad.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView so the window exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_motion_config);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dhproxy_main, menu);
		// Returning true tells the framework to show the menu.
		return true;
	}

}
