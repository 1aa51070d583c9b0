package com.melvomex.scanprice.Activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the Settings fragment.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new Settings()).commit();
		}
	}
}
