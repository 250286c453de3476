package com.p244860950.yqz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.app.myapp.client.HttpURLConnectionParam;
import com.luck.picture.lib.tools.DoubleUtils;
import com.p244860950.LoginAs;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers of the screen tests: wait for the stand-in's answer, the texted code, the app's keypad, a signed-in student. */
public final class Screens {

    /**
     * The picture library opens its picker only 800 ms after its last opening, by a reading of the
     * clock kept in a static that outlives the test, while Robolectric's clock starts again in each
     * test: a test that opens the picker forgets the earlier tests' openings first.
     */
    public static void pickerNotJustOpened() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** Runs the main looper until done holds (the server's answer arrives on a worker thread), at most 3 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The code last texted to the phone: the server log stands in for the SMS gateway. */
    public static String smsCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(Store.LOG.toPath(), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains("SMS to " + phone)) return lines.get(i).substring(lines.get(i).length() - 6);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** Types the digits on the app's number keypad (the latest dialog) and closes it. */
    public static void keypad(String digits) {
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier("keyboard_" + c + "_btn", "id", "com.p244860950.yqz");
            keypad.findViewById(id).performClick();
        }
        keypad.findViewById(R.id.keyboardDone).performClick();
    }

    /** Registers a student through the app's client (code from the server log) and signs them in as LoginActivity does. */
    public static void signedIn(String phone, String password) throws Exception {
        String suiji = call("StuLogin", "sendResMsg", "phone", phone, "msgtype", "SMS_47895165").getString("suiji");
        call("StuLogin", "studentRegister", "phone", phone, "yzm", smsCode(phone), "suiji", suiji, "stusex", 0,
                "password", Utils.MD5.getMD5(password), "pttype", "1");
        LoginAs.student(phone, password);
        IApp.putStringValue("yunautoUSP", "phonenumber", phone);
    }

    /** Sends the params through the app's client and waits for its callback. */
    public static DataObject call(String page, String method, Object... params) throws Exception {
        DataObject data = new DataObject();
        for (int i = 0; i < params.length; i += 2) data.put((String) params[i], params[i + 1]);
        final DataObject[] reply = new DataObject[1];
        HttpURLConnectionParam.getInstance().doRequest(RuntimeEnvironment.getApplication(), page, method, data, d -> reply[0] = d);
        idleUntil(() -> reply[0] != null);
        return reply[0];
    }
}
