/*
 * Error code constants; AppException(String) takes the mutable defaultCode as its code.
 */
package com.p244860950.myapp.exception;

public abstract class ExceptionCode {
	public static int defaultCode = -1;
	public static final String NotExist = "-10";
	public static final String FormatError = "-11";

	public final static int RequestServerError = -1001;
}
