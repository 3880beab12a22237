package com.android.quxue.util;

/** Text helpers. */
public class StringUtil {
	/**
	 * Turns server markup into plain text: scripts, styles and tags are removed (a line break or a
	 * paragraph end becomes a new line), the common entities are decoded and the result trimmed.
	 * Null gives "".
	 */
	public static String cleanXSS(String value) {
		if (value == null) {
			return "";
		}
		String text = value.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "");
		text = text.replaceAll("(?i)<br\\s*/?>|</p\\s*>", "\n");
		text = text.replaceAll("(?s)<[^>]*>", "");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return text.trim();
	}
}
