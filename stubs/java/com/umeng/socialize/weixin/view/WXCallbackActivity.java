// Stand-in for UMeng social's com.umeng.socialize.weixin.view.WXCallbackActivity (the WeChat entry
// activity of the UMeng SDK, not served by any registry). No WeChat SDK here: it only closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing to hand a WeChat result to.
		finish();
	}
}
