package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A seeded student logged in through the app's client, as LoginActivity stores it; and waiting for replies. */
final class Student {

    static void login(String phone) throws Exception {
        StandIns.start();
        DataObject p = new DataObject();
        p.put("phone", phone);
        p.put("password", Utils.MD5.getMD5("abc123"));
        DataObject r = call("StuLogin", "LoginStu", p);
        assertEquals(1, r.getInt("isok"));
        IApp.putStringValue("yunautoUSP", "pttype", r.getString("pttype"));
        IApp.putIntValue("yunautoUSP", "hascardid", r.getInt("hascardid"));
        IApp.putIntValue("yunautoUSP", "stuid", r.getInt("stuid"));
        IApp.putBooleanValue("yunautoUSP", "isLogin", true);
    }

    static DataObject call(String page, String method, DataObject params) throws Exception {
        return HttpURLConnectionParam.postRequest(RuntimeEnvironment.getApplication(), page, method, params);
    }

    /** Idles the main looper (where the client's callbacks land) until done holds, for up to 5 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("no reply in time");
    }

    /** A class under com.p244860950.yqz, by name. */
    static <T> Class<? extends T> ring(String name, Class<T> type) throws ClassNotFoundException {
        return Class.forName("com.p244860950.yqz." + name).asSubclass(type);
    }
}
