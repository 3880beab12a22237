/*
 * Checks CheckUtil's phone and password rules with accepted samples and loops of rejected ones,
 * each bad value also serving as the failure message.
 */
package com.android.quxue.util;

import com.android.quxue.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input rules of login and register. */
public class CheckUtilTest extends AppTest {

	@Test
	public void phoneIsElevenDigitsOfAMobileNumber() {
		assertTrue(CheckUtil.isPhoneNumberValid("13800138000"));
		assertTrue(CheckUtil.isPhoneNumberValid("19912345678"));
		// Rejected: null, empty, ten and twelve digits, 2 as first or second digit, a letter, and
		// a leading plus.
		for (String bad : new String[] { null, "", "1380013800", "138001380001", "12800138000", "23800138000",
				"1380013800a", "+8613800138" }) {
			assertFalse(bad, CheckUtil.isPhoneNumberValid(bad));
		}
	}

	@Test
	public void passwordIsSixToSixteenLettersOrDigits() {
		assertTrue(CheckUtil.isPwdValid("123456"));
		assertTrue(CheckUtil.isPwdValid("Abc123def456GHI7"));
		// Rejected: null, empty, 5 and 17 characters, a space, an underscore and Chinese
		// characters.
		for (String bad : new String[] { null, "", "12345", "Abc123def456GHI78", "abc 123", "abc_123", "密码abcdef" }) {
			assertFalse(bad, CheckUtil.isPwdValid(bad));
		}
	}
}
