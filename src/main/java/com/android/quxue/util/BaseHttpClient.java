package com.android.quxue.util;

import android.content.Context;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * The one HTTP client of the app. It keeps the cookies (the login session) of every response, so
 * later requests are sent as the logged-in user. Callbacks arrive on the thread that made the
 * call (the main thread for screens).
 */
public class BaseHttpClient {
	private static BaseHttpClient instance;

	private final AsyncHttpClient client = new AsyncHttpClient();
	/** The application whose cookie store the client uses. */
	private Context cookieContext;

	private BaseHttpClient() {
	}

	public static synchronized BaseHttpClient getInstance() {
		if (instance == null) {
			instance = new BaseHttpClient();
		}
		return instance;
	}

	/** Sets the cookie store on first use (and again if the application changed). */
	private synchronized void initCookieStore(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (app != cookieContext) {
			cookieContext = app;
			client.setCookieStore(new PersistentCookieStore(app));
		}
	}

	/** Posts the form params to url. */
	public RequestHandle post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) throws ClientProtocolException, IOException {
		initCookieStore(context);
		return client.post(context, url, params, responseHandler);
	}

	/** Logs in; userPwd is already hashed. The server answers with the session cookie. */
	public RequestHandle login(Context context, String userName, String userPwd,
			ResponseHandlerInterface responseHandler) throws ClientProtocolException, IOException {
		RequestParams params = new RequestParams();
		params.add("userName", userName);
		params.add("userPwd", userPwd);
		params.add("fr", "android");
		return post(context, Common.URL + context.getString(R.string.login_url), params, responseHandler);
	}
}
