package com.p244860950.myapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Input checks: mobile number, password, resident ID card number. */
public class CheckUtil {

	/** A mainland mobile number: 11 digits starting 13-19. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** A password of 6 to 16 letters and digits. */
	public static boolean isPasswordFormat(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * Checks an 18-character ID card number (birth date and check digit). Returns "" when it is
	 * valid, otherwise the reason to show.
	 */
	public static String IDCardValidate(String id) throws ParseException {
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return "身份证号码应为18位，前17位为数字";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date birth = format.parse(id.substring(6, 14));
		if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
			return "身份证生日无效";
		}
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weight[i];
		}
		if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
			return "身份证无效，不是合法的身份证号码";
		}
		return "";
	}
}
