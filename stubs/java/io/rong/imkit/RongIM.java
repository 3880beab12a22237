// Stand-in for RongCloud's io.rong.imkit.RongIM (IMKit 2.x, not served by any registry). The IM
// service is not rebuilt: the calls are logged, and connect reports an error through its callback.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient;

public class RongIM {
	private static final String TAG = "RongIM";
	private static final RongIM INSTANCE = new RongIM();

	private RongIM() {
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	/** Reports RongIMClient.ErrorCode.UNKNOWN on the main thread, as a failed connection would. */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		Log.i(TAG, "connect(" + token + "): no IM service in this build");
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(RongIMClient.ErrorCode.UNKNOWN);
			}
		});
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		Log.i(TAG, "startPrivateChat(" + targetUserId + ", " + title + "): no IM service in this build");
	}

	public void startConversationList(Context context) {
		Log.i(TAG, "startConversationList(): no IM service in this build");
	}
}
