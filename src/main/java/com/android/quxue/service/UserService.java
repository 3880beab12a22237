/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the response body as text.
 * custLogin sends name-value pairs as a UTF-8 form POST, and getRegisterCode sends a plain GET.
 * Both open the connection through open, which applies the shared timeout, and take the answer
 * from read. Any I/O failure or non-2xx status yields the string "error", so callers must compare
 * against it, and each connection is disconnected afterwards.
 */
package com.android.quxue.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/** Blocking HTTP calls (run them off the main thread). Failures return "error". */
public class UserService {
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** Posts params as a form to url and returns the response body. */
	public String custLogin(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// A pair with a null value is left out of the form entirely rather than being
					// sent empty.
					if (pair.getValue() == null) {
						continue;
					}
					if (form.length() > 0) {
						form.append('&');
					}
					// Params a=1 and b="x y" give a=1&b=x+y, because URLEncoder turns spaces into
					// plus signs.
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The byte length is known up front, so the body goes out with a Content-Length header
			// instead of being buffered by the connection.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** GETs url (its query already built) and returns the response body. */
	public String getRegisterCode(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The body of a 2xx answer, else "error". */
	private String read(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet; a 404 or 500 returns
		// "error" without reading the body.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			return "error";
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
