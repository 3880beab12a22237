/*
 * Shows the given text as a toast at once, for a short or a long duration, from the given context.
 */
package com.android.quxue.util;

import android.content.Context;
import android.widget.Toast;

/** Toasts. */
public class ToastUtil {
	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
