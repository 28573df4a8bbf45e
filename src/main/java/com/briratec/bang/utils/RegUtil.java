package com.briratec.bang.utils;

public class RegUtil {

	/** A mainland China mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNum(String phone) {
		// The match covers the whole string: "13800138000" passes, "1380013" fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** The text as a whole amount, or -1 where it is no whole number within int range. */
	public static int parseAmount(String amount) {
		try {
			// Zero and negative text come back as they are. "99999999999" overflows int and gives
			// -1.
			return Integer.parseInt(amount);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
