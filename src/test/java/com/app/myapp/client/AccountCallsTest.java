/*
 * Drives the account flow through HttpURLConnectionParam without any screens: requesting an SMS
 * code, checking it, registering, logging in, resetting the password, and the forced logout that
 * follows when a second login replaces the stored token. call packs alternating key/value
 * arguments into a DataObject and polls the main looper until the client's callback fires. smsCode
 * reads the texted code back from the log file at Store.LOG. Login state lives in the yunautoUSP
 * preferences through IApp; the client reads the token from there and writes the logout message
 * there when a session ends.
 */
package com.app.myapp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;
import com.p244860950.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The account calls as the login, register and password screens make them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class AccountCallsTest {

    /**
     * These are the msgtype values for sendResMsg: the first asks for a registration code and the
     * second for a password-reset code.
     */
    private static final String REGISTER = "SMS_47895165", RESET = "SMS_47895163";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, since every request here is answered by whatever StandIns starts.
        StandIns.start();
    }

    @Test
    public void registerLoginAndResetPassword() throws Exception {
        String phone = "13700001234";
        // The suiji returned by sendResMsg must go back along with the code to checkPhoneYzm,
        // studentRegister and changePassByPhone.
        String suiji = call("StuLogin", "sendResMsg", "phone", phone, "msgtype", REGISTER).getString("suiji");
        String code = smsCode(phone);
        // A code that differs from the texted one (see wrong) is refused with isok 0 before the
        // right code is accepted.
        assertEquals(0, call("StuLogin", "checkPhoneYzm", "phone", phone, "yzm", wrong(code), "suiji", suiji).getInt("isok"));
        assertEquals(1, call("StuLogin", "checkPhoneYzm", "phone", phone, "yzm", code, "suiji", suiji).getInt("isok"));
        assertEquals(1, call("StuLogin", "studentRegister", "phone", phone, "yzm", code, "suiji", suiji, "stusex", 1,
                "password", Utils.MD5.getMD5("abc123"), "pttype", "2").getInt("isok"));

        assertEquals(0, login(phone, "abc999").getInt("isok"));
        DataObject user = login(phone, "abc123");
        assertEquals("2", user.getString("pttype"));
        // Saves pttype where the login screen saves it, before any Person call is made.
        IApp.putStringValue("yunautoUSP", "pttype", user.getString("pttype"));
        assertNotEquals("", IApp.getStringValue("yunautoUSP", "token_value", ""));
        // The stored token names the student on later calls.
        assertEquals(1, call("Person", "getStudentInfo").getDataStore("data").getInt(0, "stusex"));

        suiji = call("StuLogin", "sendResMsg", "phone", phone, "msgtype", RESET).getString("suiji");
        code = smsCode(phone);
        assertEquals(1, call("StuLogin", "changePassByPhone", "Phone", phone, "Suiji", suiji, "yzm", code,
                "passWord", Utils.MD5.getMD5("new456")).getInt("isok"));
        // After the reset, the old password is refused and the new one is accepted.
        assertEquals(0, login(phone, "abc123").getInt("isok"));
        assertEquals(1, login(phone, "new456").getInt("isok"));
    }

    @Test
    public void replacedTokenForcesLogout() throws Exception {
        // Two logins of the same phone leave the second token current, so putting the first token
        // back makes the next call carry a replaced token.
        login("13800000001", "abc123");
        IApp.putStringValue("yunautoUSP", "pttype", "1");
        IApp.putBooleanValue("yunautoUSP", "isLogin", true);
        String first = IApp.getStringValue("yunautoUSP", "token_value", "");
        login("13800000001", "abc123");
        IApp.putStringValue("yunautoUSP", "token_value", first);

        // A call in a replaced session gets no callback, so call returns null after its 3-second
        // wait; the logout message and isLogin are written instead.
        assertNull(call("Person", "getStudentInfo"));
        assertEquals("您的账号在另外一台设备登录\n请退出后重新登录", IApp.getStringValue("yunautoUSP", "loginout_tips", ""));
        assertFalse(IApp.getBooleanValue("yunautoUSP", "isLogin", true));
        // The login screen is started through the main looper, so the looper must be idled before
        // the started activity can be read. log_in_out is 1 for a replaced token, whereas a stale
        // token gives 2 in HttpURLConnectionParamTest.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.app.yqz.login.LoginActivity", started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("log_in_out"));
    }

    private DataObject login(String phone, String password) throws Exception {
        return call("StuLogin", "LoginStu", "phone", phone, "password", Utils.MD5.getMD5(password));
    }

    /** Sends the params through the app's client and waits for its callback (null when none comes). */
    private DataObject call(String page, String method, Object... params) throws Exception {
        DataObject data = new DataObject();
        // params alternate key then value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) data.put((String) params[i], params[i + 1]);
        // A one-element array lets the lambda store the reply.
        final DataObject[] reply = new DataObject[1];
        HttpURLConnectionParam.getInstance().doRequest(RuntimeEnvironment.getApplication(), page, method, data, d -> reply[0] = d);
        // Waits up to 60 rounds of 50 ms (about 3 s), idling the main looper each round so a
        // callback posted there can run; returns null if none comes.
        for (int i = 0; i < 60 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    /** The code last texted to the phone: the server log stands in for the SMS gateway. */
    private static String smsCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(Store.LOG.toPath(), StandardCharsets.UTF_8);
        // Searches from the end so the latest SMS to this phone wins, and takes the line's last
        // six characters as the code.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains("SMS to " + phone)) return lines.get(i).substring(lines.get(i).length() - 6);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    private static String wrong(String code) {
        // Returns a six-digit code that never equals the given one: 111111 when the code is
        // 000000, otherwise 000000.
        return code.equals("000000") ? "111111" : "000000";
    }
}
