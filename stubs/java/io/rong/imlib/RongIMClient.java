// Stand-in for RongCloud's io.rong.imlib.RongIMClient (IMLib 2.x, not served by any registry): only
// the callback and error types the app names. The IM service itself is not rebuilt.
package io.rong.imlib;

public class RongIMClient {

	/** Result of RongIM.connect. */
	public static abstract class ConnectCallback {

		/** The token was refused. */
		public abstract void onTokenIncorrect();

		/** Connected as the given user. */
		public abstract void onSuccess(String userId);

		/** The connection failed. */
		public abstract void onError(ErrorCode errorCode);
	}

	/** Why a call failed. */
	public enum ErrorCode {
		/** No IM service is available to this build. */
		UNKNOWN
	}
}
