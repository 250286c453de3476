/*
 * Runs server calls on a shared five-thread pool and passes parsed results back through
 * AppHandler. doRequest queues a task that calls postRequest and checks the reply's close flag for
 * a forced logout. Otherwise it posts the result to the handler. postRequest adds the device ID,
 * plus a signature for two methods, and tags the result with a serverError code.
 */
package com.app.myapp.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.JsonUtil;
import com.p244860950.myapp.utils.Utils;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class HttpURLConnectionParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private ExecutorService service;

	/**
	 * Every instance, this shared one included, takes the same pool from RestHelper.
	 */
	private static final HttpURLConnectionParam mInstance = new HttpURLConnectionParam();

	public static HttpURLConnectionParam getInstance() {
		return mInstance;
	}

	public HttpURLConnectionParam() {
		service = RestHelper.getThreadPool();
	}

	public void doRequest(final Context context, final String handlerName, final String methodName, final DataObject data, final AppCallback callback) throws AppException {
		// Built on the calling thread, so the callback runs there and not on the pool thread.
		final AppHandler handler = new AppHandler(context, callback);
		Runnable mTask = new Runnable() {

			@Override
			public void run() {
				try {
					DataObject result = postRequest(context, handlerName, methodName, data);
					
					String close = result.getString("close");//判断账号是否被别人登录
					String msg = result.getString("msg");
					// When close is 1 or 2 the session ends through memberExit and the callback is
					// never called.
					if("1".equals(close)){//从别处登录
						if(TextUtils.isEmpty(msg)){
							IApp.putStringValue("yunautoUSP", "loginout_tips", "您的账号在另外一台设备登录\n请退出后重新登录");
						}else{
							IApp.putStringValue("yunautoUSP", "loginout_tips", msg+"\n请退出后重新登录");
						}
						Utils.memberExit(context, "1");
					}else if("2".equals(close)){//当前账号过期
						if(TextUtils.isEmpty(msg)){
							IApp.putStringValue("yunautoUSP", "loginout_tips", "您的登录已过期\n请退出后重新登录");
						}else{
							IApp.putStringValue("yunautoUSP", "loginout_tips", msg+"\n请退出后重新登录");
						}
						Utils.memberExit(context, "2");
					}else{
						sendData(handler, result);
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		};
		service.execute(mTask);
	}

	/**
	 * 获取数据的行为(post)
	 */
	public static DataObject postRequest(Context cxt, String pageName, String type, DataObject param) throws AppException {
		DataObject result = new DataObject();
		try {
			if (param == null) {
				param = new DataObject();
			}
			if (type.equals("uploadstuImg") || type.equals("updateKmTime")){
				String salt = IApp.getStringValue("yunautoUSP", "secret_key", ""); 
				String localtime = Long.toString(new Date().getTime());
				// sign is the uppercase MD5 of the stored secret followed by timestamp=<millis>,
				// and the same millis are sent as localtime.
				param.put("sign", Utils.MD5.getMD5(salt+"timestamp="+localtime).toUpperCase());
				param.put("localtime", localtime);//时间戳
			}
			param.put("deviceID", IApp.getStringValue("yunautoUSP", "Imei", ""));
			if (NetWork.networkStatus(cxt)) {
				String response = HttpURLConnectionHelper.getRequest(cxt, pageName, type, JsonUtil.toJson(param));
				result = JsonUtil.jsonStringToDataObject(response);
				// serverError is 0 for a parsed reply with an isok key and -30 for one without it.
				// It is -10 when there is no network and -20 for an AppException while requesting
				// or parsing.
				result.put("serverError", 0);
				if (!result.containsKey("isok")) {
					result.put("serverError", -30);
				}
			} else {
				result.put("serverError", -10);
			}
		} catch (AppException e) {
			try {
				result.put("serverError", -20);
			} catch (AppException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void sendData(android.os.Handler handler, Object data) {
		android.os.Message msg = handler.obtainMessage();
		msg.obj = data;
		handler.sendMessage(msg);
	}
}
