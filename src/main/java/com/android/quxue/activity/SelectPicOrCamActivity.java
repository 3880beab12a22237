/*
 * Shows the activity_select_pic layout and nothing else; it keeps no state and handles no input.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.quxue.R;

public class SelectPicOrCamActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
	}
}
