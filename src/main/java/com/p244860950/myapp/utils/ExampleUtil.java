package com.p244860950.myapp.utils;

/** Checks for the push service's alias and tags. */
public class ExampleUtil {

	/** An alias or tag: letters, digits, Chinese characters and _ ! @ # $ & * + = . | only. */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && s.matches("[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+");
	}
}
