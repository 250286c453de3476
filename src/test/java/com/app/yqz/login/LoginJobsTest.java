/*
 * Drives the login, register, reset and feedback screens with Robolectric against the server
 * StandIns starts, clicking views by id and waiting with Screens.idleUntil for replies to land.
 * phoneAndTextedCode is the shared first step of registering and resetting a password. reopened
 * builds a screen a second time after a visit that left input behind. loggedOutBy sends feedback
 * under a chosen token and returns how the app logged out. Accounts come from Screens.signedIn or
 * from registration, and are checked afterwards by logging in with Screens.call.
 */
package com.app.yqz.login;

import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import android.widget.Button;
import android.widget.EditText;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.setting.OpinionBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, password reset and forced logout, through the screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void loginRefusedWithTheServersMessageThenOnToTheMainTabs() throws Exception {
        // Granted before the login screen is built, so the permission is already held during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("log_in_out", "0")).setup().get();
        a.findViewById(R.id.input_phone_num).performClick();
        Screens.keypad("13800000001");
        a.findViewById(R.id.agree_img).performClick();
        ((EditText) a.findViewById(R.id.input_pwd)).setText("abc999");
        a.findViewById(R.id.cibfurm).performClick();
        // A refused login shows the server's message as a toast; here it is 密码错误 for the wrong
        // password.
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.input_pwd)).setText("abc123");
        a.findViewById(R.id.cibfurm).performClick();
        // On success the screen finishes, starts the main tabs, and stores stuid, pttype, the
        // phone number and isLogin under yunautoUSP.
        idleUntil(a::isFinishing);
        assertEquals(TestBottomTabBaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1001, IApp.getIntValue("yunautoUSP", "stuid", 0));
        assertEquals("1", IApp.getStringValue("yunautoUSP", "pttype", ""));
        assertEquals("13800000001", IApp.getStringValue("yunautoUSP", "phonenumber", ""));
        assertTrue(IApp.getBooleanValue("yunautoUSP", "isLogin", false));
    }

    /** The first step of registration and reset: the phone on the keypad, the texted code, then on to the step showing next. */
    private static void phoneAndTextedCode(Activity a, String phone, int next) throws Exception {
        // Clicking forget_phone_num opens a dialog, and Screens.keypad enters the phone there.
        a.findViewById(R.id.forget_phone_num).performClick();
        Screens.keypad(phone);
        final Button send = a.findViewById(R.id.forget_code);
        send.performClick();
        idleUntil(() -> send.getText().toString().contains("秒"));
        assertFalse(send.isClickable());
        ((EditText) a.findViewById(R.id.forget_ed_code)).setText(Screens.smsCode(phone));
        a.findViewById(R.id.forget_next_step).performClick();
        // next is the id of a view that only the following step has, so its appearing means the
        // code was accepted.
        idleUntil(() -> a.findViewById(next) != null);
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        String phone = "13700000302";
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        a.findViewById(R.id.protocol_selected_img_ll).performClick();
        // The agreement is ticked first; without it, forget_code shows user_ment instead of
        // sending, as registerAndResetOpenedAgainStartClean checks.
        phoneAndTextedCode(a, phone, R.id.input_register_pwd);
        ((EditText) a.findViewById(R.id.input_register_pwd)).setText("abc123");
        ((EditText) a.findViewById(R.id.input_repetition_register_pwd)).setText("abc123");
        // Choosing girl_select_ll is what gives the account stusex 1, which is checked at the end.
        a.findViewById(R.id.girl_select_ll).performClick();
        a.findViewById(R.id.register_pwd_cibfurm).performClick();
        // Submitting opens a dialog; hulunbeier_ll is chosen there and confirmed before the
        // account is made.
        ShadowDialog.getLatestDialog().findViewById(R.id.hulunbeier_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idleUntil(a::isFinishing);

        assertEquals(a.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
        // The new account logs in with the chosen password and has pttype 2.
        DataObject user = Screens.call("StuLogin", "LoginStu", "phone", phone, "password", Utils.MD5.getMD5("abc123"));
        assertEquals("2", user.getString("pttype"));
        assertEquals(1, user.getInt("stusex"));
    }

    @Test
    public void registerAndResetOpenedAgainStartClean() throws Exception {
        // A fresh instance must not keep the ticked agreement: forget_code toasts user_ment, yet
        // forget_phone_num still opens its dialog.
        RegisterActivity register = reopened(RegisterActivity.class);
        register.findViewById(R.id.forget_code).performClick();
        assertEquals(register.getString(R.string.user_ment), ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.forget_phone_num).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ForgetPasswordActivity reset = reopened(ForgetPasswordActivity.class);
        // The typed phone must not carry over on the reset screen either, so asking for a code
        // toasts input_phone_num.
        reset.findViewById(R.id.forget_code).performClick();
        assertEquals(reset.getString(R.string.input_phone_num), ShadowToast.getTextOfLatestToast());
    }

    /** The screen opened again after a visit that ticked the agreement (where it shows), typed a phone and left. */
    private static <T extends Activity> T reopened(Class<T> screen) {
        // The first instance goes through the full pause, stop and destroy, so only state that
        // outlives an activity could reach the second instance.
        ActivityController<T> first = Robolectric.buildActivity(screen).setup();
        first.get().findViewById(R.id.protocol_selected_img_ll).performClick();
        first.get().findViewById(R.id.forget_phone_num).performClick();
        Screens.keypad("13700000304");
        first.pause().stop().destroy();
        return Robolectric.setupActivity(screen);
    }

    @Test
    public void forcedLogoutBackToLoginWithTheMessage() throws Exception {
        // Logging the same phone in again issues a new token, which turns the saved first token
        // into a replaced one.
        Screens.signedIn("13700000303", "abc123");
        String first = IApp.getStringValue("yunautoUSP", "token_value", "");
        Screens.call("StuLogin", "LoginStu", "phone", "13700000303", "password", Utils.MD5.getMD5("abc123"));
        // A replaced token logs out with 1, and a token the server never issued logs out with 2.
        assertEquals("1", loggedOutBy(first));
        assertEquals("2", loggedOutBy("expired"));
    }

    /** Sends feedback under that token; returns the log_in_out the app logs out with, after checking the login screen's message. */
    private String loggedOutBy(String token) throws Exception {
        // isLogin is set so that each call finds a session to end.
        IApp.putStringValue("yunautoUSP", "token_value", token);
        IApp.putBooleanValue("yunautoUSP", "isLogin", true);
        OpinionBackActivity feedback = Robolectric.setupActivity(OpinionBackActivity.class);
        ((EditText) feedback.findViewById(R.id.ob_appraise)).setText("意见");
        feedback.findViewById(R.id.ob_submit).performClick();
        final Intent[] login = new Intent[1];
        // Waits until the application records a started activity.
        idleUntil(() -> (login[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertFalse(IApp.getBooleanValue("yunautoUSP", "isLogin", true));
        // The feedback screen finishes once the session ends.
        assertTrue(feedback.isFinishing());
        Robolectric.buildActivity(LoginActivity.class, login[0]).setup();
        // Building the login screen from that intent must toast the saved loginout_tips. The "-"
        // default cannot equal that toast, so a missing message fails the check.
        assertEquals(IApp.getStringValue("yunautoUSP", "loginout_tips", "-"), ShadowToast.getTextOfLatestToast());
        return login[0].getStringExtra("log_in_out");
    }

    @Test
    public void resetForgottenPasswordBySms() throws Exception {
        String phone = "13700000301";
        // signedIn runs first so the phone has an account whose password the reset replaces.
        Screens.signedIn(phone, "abc123");
        ForgetPasswordActivity a = Robolectric.setupActivity(ForgetPasswordActivity.class);
        phoneAndTextedCode(a, phone, R.id.input_new_pwd);
        ((EditText) a.findViewById(R.id.input_new_pwd)).setText("new456");
        ((EditText) a.findViewById(R.id.input_new_pwd_too)).setText("new456");
        a.findViewById(R.id.new_pwd_cibfurm).performClick();
        idleUntil(a::isFinishing);

        assertEquals(a.getString(R.string.re_psw_ok), ShadowToast.getTextOfLatestToast());
        // After the reset, only the new password logs in.
        assertEquals(0, Screens.call("StuLogin", "LoginStu", "phone", phone, "password", Utils.MD5.getMD5("abc123")).getInt("isok"));
        assertEquals(1, Screens.call("StuLogin", "LoginStu", "phone", phone, "password", Utils.MD5.getMD5("new456")).getInt("isok"));
    }
}
