package com.app.yqz.login;

import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
    public void resetForgottenPasswordBySms() throws Exception {
        String phone = "13700000301";
        Screens.signedIn(phone, "abc123");
        ForgetPasswordActivity a = Robolectric.setupActivity(ForgetPasswordActivity.class);
        a.findViewById(R.id.forget_phone_num).performClick();
        Screens.keypad(phone);
        final Button send = a.findViewById(R.id.forget_code);
        send.performClick();
        idleUntil(() -> send.getText().toString().contains("秒"));
        ((EditText) a.findViewById(R.id.forget_ed_code)).setText(Screens.smsCode(phone));
        a.findViewById(R.id.forget_next_step).performClick();
        idleUntil(() -> a.findViewById(R.id.input_new_pwd) != null);
        ((EditText) a.findViewById(R.id.input_new_pwd)).setText("new456");
        ((EditText) a.findViewById(R.id.input_new_pwd_too)).setText("new456");
        a.findViewById(R.id.new_pwd_cibfurm).performClick();
        idleUntil(a::isFinishing);

        assertEquals(a.getString(R.string.re_psw_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Screens.call("StuLogin", "LoginStu", "phone", phone, "password", Utils.MD5.getMD5("abc123")).getInt("isok"));
        assertEquals(1, Screens.call("StuLogin", "LoginStu", "phone", phone, "password", Utils.MD5.getMD5("new456")).getInt("isok"));
    }
}
