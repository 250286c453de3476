/*
 * Sends one POST to a server endpoint and returns the response body as text. getRequest calls
 * getRequestData and, if the body is null or empty, calls it once more, throwing AppException when
 * that attempt is empty too. getRequestData chooses the base URL from the stored pttype setting
 * and sends the stored token as the Authorization header. On LoginStu it saves the token the
 * server returns.
 */
package com.app.myapp.client;

import android.content.Context;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.application.Keys;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.exception.ExceptionSolution;
import com.p244860950.myapp.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpURLConnectionHelper {

	public static String getRequest(Context context, String pageName, String type, String content) throws AppException {
		String response = getRequestData(context, pageName, type, content);
		// Stays 0 when either attempt returns a body and reaches 1 only when both come back empty,
		// so the loop runs at most once.
		int requestNum = 0;

		// 首次请求无返回时重试一次，重试仍失败则抛出异常
		if ((response == null || response.length() == 0)) {
			boolean requestAgain = true;
			while (requestAgain && requestNum < 1) {
				requestAgain = false;
				response = getRequestData(context, pageName, type, content);
				if ((response == null || response.length() == 0)) {
					requestAgain = true;
					requestNum++;
				}
			}
		}

		if (requestNum >= 1) {
			throw new AppException(-1001, ExceptionSolution.RequestServerError);
		}
		return response;
	}

	public static String getRequestData(Context context, String pageName, String type, String content) throws AppException {
		String url = "";

		// pttype values 1, 2 and 4 each select a base URL; any other value leaves url empty.
		String ptType = IApp.getStringValue("yunautoUSP", "pttype", "");
		if ("1".equals(ptType)) {
			url = Keys.yjx_serverbody;
		} else if ("2".equals(ptType)) {
			url = Keys.yjx_serverbody_hlbe;
		} else if ("4".equals(ptType)) {
			url = Keys.yjx_serverbody_sd;
		}

		// These methods always go to yjx_serverbody, whatever pttype holds.
		if ("getVersion".equals(type) || "LoginStu".equals(type) || "sendResMsg".equals(type) //
				|| "changePassByPhone".equals(type) || "checkPhoneYzm".equals(type) || "studentRegister".equals(type)//
		        || "getCheckInfo".equals(type)) {
			url = Keys.yjx_serverbody;
		} else {
			boolean isLogin = IApp.getBooleanValue("yunautoUSP", "isLogin", false);// 记录登录状态
			// A logged-in user with no stored pttype is sent to memberExit, and url stays empty
			// for the request below.
			if ("".equals(ptType) && isLogin) {
				Utils.memberExit(context, "3");
			} else {
				if ("1".equals(ptType)) {
					url = Keys.yjx_serverbody;
				} else if ("2".equals(ptType)) {
					url = Keys.yjx_serverbody_hlbe;
				} else if ("4".equals(ptType)) {
					url = Keys.yjx_serverbody_sd;
				}
			}
		}

		InputStream inputStream = null;
		HttpURLConnection connect = null;
		StringBuffer buffer = null;
		String returnStr = "";
		try {
			// For example, pageName Student and type LoginStu give
			// <base>Student.ashx?Method=LoginStu, and the JSON content goes in the body.
			URL getUrl = new URL((((url + pageName) + ".ashx") + "?Method=") + type);// URL地址
			connect = (HttpURLConnection) getUrl.openConnection();
			connect.setConnectTimeout(5000);
			connect.setDoOutput(true);
			connect.setUseCaches(false);
			connect.setReadTimeout(5000);
			connect.setRequestMethod("POST");// 请求方式
			String token_value = IApp.getStringValue("yunautoUSP", "token_value", "");// 已保存的Token
			connect.setRequestProperty("Authorization", token_value);// token值
			OutputStream outputStream = connect.getOutputStream();
			outputStream.write(content.getBytes());// 写入要传递的值
			outputStream.close();
			buffer = new StringBuffer();
			String line = "";
			inputStream = connect.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// Lines are joined with their line breaks dropped.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			if ("LoginStu".equals(type)) {// 登录时保存服务器返回的Token
				// If the reply has no Authorization header, getHeaderField gives null and null is
				// stored.
				String token = connect.getHeaderField("Authorization");
				IApp.putStringValue("yunautoUSP", "token_value", token);
			}
			returnStr = buffer.toString();
			return returnStr;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connect != null) {
				connect.disconnect();
			}
		}

		// Reached only after a caught exception, so it returns the empty string, which getRequest
		// treats as an empty attempt.
		return returnStr;
	}
}
