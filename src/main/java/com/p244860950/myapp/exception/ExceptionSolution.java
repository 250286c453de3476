/*
 * User-facing message texts: a default program-error message and a server-unreachable message.
 */
package com.p244860950.myapp.exception;

public abstract class ExceptionSolution {
	public static String DEFAULT = "程序出错！";
	public static String RequestServerError = "无法请求服务器";
}
