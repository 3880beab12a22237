package com.android.quxue.util;

import java.util.regex.Pattern;

/** Input checks. */
public class CheckUtil {
	/** A mainland mobile number: 11 digits starting with 13..19. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** A password: 6 to 16 letters or digits. */
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	public static boolean isPwdValid(String pwd) {
		return pwd != null && PWD.matcher(pwd).matches();
	}
}
