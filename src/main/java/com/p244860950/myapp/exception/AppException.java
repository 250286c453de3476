/*
 * Checked exception holding an integer error code and message text, both exposed by getters.
 */
package com.p244860950.myapp.exception;

public class AppException extends Exception {
	private static final long serialVersionUID = 8605483565352355562L;
	private int errcode = 0;
	private String errtext = "";

	public AppException() {
		super();
	}

	public AppException(int errcode, String errtext) {
		// The superclass message joins code and text with no separator: -1 and "x" give "-1x".
		super(errcode + errtext);
		this.errcode = errcode;
		this.errtext = errtext;
	}

	public AppException(String errtext) {
		this(ExceptionCode.defaultCode, errtext);
	}
	
	public int getErrorCode() {
		return errcode;
	}

	public String getErrorMessage() {
		return errtext;
	}

}
