package com.android.quxue.util;

import com.android.quxue.model.json.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the {status, msg, data} envelope. */
public class JsonUtil {
	/**
	 * Never returns null. data is the raw JSON text of the data member (an object or array as
	 * JSON, a string as itself), or null when absent; unreadable input gives status 0.
	 */
	public static JsonModel parseJson(String json) {
		JsonModel model = new JsonModel();
		if (json == null) {
			return model;
		}
		try {
			JSONObject object = new JSONObject(json);
			model.setStatus(object.optInt("status", 0));
			model.setMsg(text(object.opt("msg")));
			model.setData(text(object.opt("data")));
		} catch (JSONException e) {
			e.printStackTrace();
			model.setStatus(0);
		}
		return model;
	}

	private static String text(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		return value.toString();
	}
}
