/*
 * Signs a student in by sending the login request through the app's HTTP client and waiting on the
 * test thread for the reply, which arrives through the main looper. It then writes the reply's
 * fields into the "yunautoUSP" preferences and sets the JPush alias. Callers run student() before
 * starting any screen that reads those preferences.
 */
package com.p244860950;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;

import org.robolectric.RuntimeEnvironment;

/**
 * Signs a seeded student in through the app's own login call (StuLogin.LoginStu against the
 * stand-in) and keeps all that LoginActivity keeps (device id, the student's fields, JPush alias), for screens started behind the login.
 */
public class LoginAs {

    public static DataObject student(String phone, String password) throws Exception {
        // The device id is filled only when empty, so a value left by an earlier call or test is
        // kept.
        if (IApp.getStringValue("yunautoUSP", "Imei", "").isEmpty()) { // as LoginActivity does before its login call
            IApp.putStringValue("yunautoUSP", "Imei", new com.app.yqz.login.LoginActivity().getIMEI(RuntimeEnvironment.getApplication()));
        }
        DataObject params = new DataObject();
        params.put("phone", phone);
        // The password goes out as its MD5 digest, never as the plain text passed in.
        params.put("password", Utils.MD5.getMD5(password));
        // A one-element array lets the callback store the reply, since a lambda can only capture
        // effectively final locals.
        final DataObject[] reply = new DataObject[1];
        HttpURLConnectionParam.getInstance().doRequest(RuntimeEnvironment.getApplication(), "StuLogin", "LoginStu", params, d -> reply[0] = d);
        // The reply callback runs on the main looper, so each round idles it. After 100 rounds of
        // 50 ms the loop stops with reply[0] still null, and d.getInt below then throws a
        // NullPointerException.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DataObject d = reply[0];
        IApp.putIntValue("yunautoUSP", "stuid", d.getInt("stuid"));
        IApp.putStringValue("yunautoUSP", "cardid", d.getString("cardid"));
        IApp.putStringValue("yunautoUSP", "stuname", d.getString("stuname"));
        IApp.putIntValue("yunautoUSP", "stusex", d.getInt("stusex"));
        IApp.putIntValue("yunautoUSP", "isjh", d.getInt("isjh"));
        IApp.putStringValue("yunautoUSP", "vgname", d.getString("vgname"));
        IApp.putIntValue("yunautoUSP", "vgid", d.getInt("vgid"));
        IApp.putStringValue("yunautoUSP", "sub", d.getString("sub"));
        IApp.putIntValue("yunautoUSP", "currentkm", d.getInt("currentkm"));
        IApp.putIntValue("yunautoUSP", "hascardid", d.getInt("hascardid"));
        IApp.putStringValue("yunautoUSP", "nickname", d.getString("nickname"));
        IApp.putStringValue("yunautoUSP", "headimg", d.getString("img"));
        IApp.putIntValue("yunautoUSP", "level", d.getInt("level"));
        IApp.putStringValue("yunautoUSP", "levelname", d.getString("levelname"));
        IApp.putIntValue("yunautoUSP", "iscoach", d.getInt("iscoach"));
        IApp.putStringValue("yunautoUSP", "phonenumber", phone);
        cn.jpush.android.api.JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), String.valueOf(d.getInt("stuid")), null, null);
        IApp.putStringValue("yunautoUSP", "pttype", d.getString("pttype"));
        // The chat id is the student id plus 23655; for example, stuid 1002 gives MI24657.
        IApp.putStringValue("yunautoUSP", "miid", "MI" + (d.getInt("stuid") + 23655));
        IApp.putBooleanValue("yunautoUSP", "isLogin", true);
        return d;
    }
}
