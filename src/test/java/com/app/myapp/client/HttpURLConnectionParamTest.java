/*
 * Calls the server through HttpURLConnectionParam the way a screen would, and checks what reaches
 * the callback: a login reply parsed into DataObject fields, a Person call that reuses the stored
 * token, and a stale token that ends the session. request fires without waiting and appends each
 * reply to replies. call waits for the first reply and removes it, so replies works as a queue
 * shared by one test's calls.
 */
package com.app.myapp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Server calls as the screens make them: the reply parsed into DataObject/DataStore, and a closed session. */
@RunWith(RobolectricTestRunner.class)
public class HttpURLConnectionParamTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every callback made for this test instance lands here, in arrival order.
     */
    private final List<DataObject> replies = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class rather than before each test.
        StandIns.start();
    }

    private void request(String page, String method, DataObject params) throws Exception {
        HttpURLConnectionParam.getInstance().doRequest(app, page, method, params, replies::add);
    }

    private DataObject call(String page, String method, DataObject params) throws Exception {
        request(page, method, params);
        // Waits up to 200 rounds of 25 ms (about 5 s), idling the main looper so posted callbacks
        // can run. If no reply has come, remove(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.remove(0);
    }

    @Test
    public void replyBecomesDataObjectAndTheLoginTokenIsSentBack() throws Exception {
        // Wifi only: without mobile networking the request still goes out.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Mobile info is cleared and wifi is set to connected, so the test shows that a wifi-only
        // device still sends the request.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DataObject login = new DataObject();
        login.put("phone", "13800000001");
        login.put("password", Utils.MD5.getMD5("abc123"));
        DataObject r = call("StuLogin", "LoginStu", login);
        // A normal reply carries serverError 0 and an empty close alongside the server's own
        // fields.
        assertEquals(0, r.getInt("serverError"));
        assertEquals(1, r.getInt("isok"));
        assertEquals(1001, r.getInt("stuid"));
        assertEquals(1, r.getInt("pttype"));
        assertEquals("", r.getString("close"));

        // Saves pttype as the login screen does; the token from the login is sent by the client
        // without being passed in here.
        IApp.putStringValue("yunautoUSP", "pttype", r.getString("pttype"));
        DataStore data = call("Person", "getStudentInfo", new DataObject()).getDataStore("data");
        assertEquals(1, data.size());
        assertEquals("张伟", data.getString(0, "stuname"));
        assertEquals(1001, data.getInt(0, "stuid"));
    }

    @Test
    public void closedSessionLogsOutToTheLoginScreen() throws Exception {
        IApp.putStringValue("yunautoUSP", "pttype", "1");
        // Uses a token the server does not know, with isLogin set so that there is a session to
        // end.
        IApp.putStringValue("yunautoUSP", "token_value", "stale");
        IApp.putBooleanValue("yunautoUSP", "isLogin", true);
        request("Person", "getStudentInfo", new DataObject());
        // Fired without waiting, so both calls are in flight in the same closed session.
        request("StuQuan", "getNewMsgCount", new DataObject()); // a second call of the same closed session
        Intent next = null;
        // Polls until a started activity shows up, idling the main looper each round.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.app.yqz.login.LoginActivity", next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("log_in_out"));
        // About 0.5 s more of idling gives the second call time to start its own login screen;
        // none must appear.
        for (int i = 0; i < 20; i++, Thread.sleep(25)) shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity()); // one login screen, not one per call
        assertFalse(IApp.getBooleanValue("yunautoUSP", "isLogin", true));
        assertTrue(IApp.getStringValue("yunautoUSP", "loginout_tips", "").endsWith("\n请退出后重新登录"));
        // Neither call reaches the callback once the session is closed.
        assertTrue(replies.isEmpty());
    }
}
