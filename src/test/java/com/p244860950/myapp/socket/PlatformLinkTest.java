package com.p244860950.myapp.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** A student signs in and out on the training platform over the screens' link. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLinkTest {

    /** A screen of the app: it opens the link and listens for the platform's answers. */
    public static class Screen extends BaseActivity {
        final List<Intent> answers = new ArrayList<>();

        @Override
        protected void initView() {
            IntentFilter filter = new IntentFilter("studentloginorlogout.action");
            filter.addAction("student_getpic_logout.action");
            filter.addAction("login.action");
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    answers.add(intent);
                }
            }, filter);
        }

        @Override
        protected void initData() {
            connectSocket();
        }
    }

    @After
    public void tearDown() {
        BaseActivity.socketManager.stopSocketManager();
        BaseActivity.socketManager = null;
    }

    @Test
    public void studentSignsInAndOut() throws Exception {
        StandIns.start();
        IApp.putStringValue("yunautoUSP", "pttype", "2");
        IApp.putStringValue("yunautoUSP", "phonenumber", "13800000002");
        IApp.putStringValue("yunautoUSP", "studystunum", "1507000000001002");
        IApp.putIntValue("yunautoUSP", "studykm", 1);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        await(() -> BaseActivity.socketManager.getSocketConnect());
        // Studying subject 1: sign in, then out (the photo step's codes).
        Intent in = answer(screen, 17, 0x8604, "studentloginorlogout.action");
        assertEquals(1, in.getByteExtra("result", (byte) 0));
        assertEquals(1, in.getIntExtra("km", 0));
        Intent out = answer(screen, 18, 0x8605, "student_getpic_logout.action");
        assertEquals(1, out.getByteExtra("result", (byte) 0));
        // A student number the platform doesn't know is refused.
        IApp.putStringValue("yunautoUSP", "studystunum", "1507000000009999");
        assertEquals(2, answer(screen, 17, 0x8604, "studentloginorlogout.action").getByteExtra("result", (byte) 0));
        // On a training car (subject 2) with no coach signed in, the sign-in is refused.
        IApp.putStringValue("yunautoUSP", "studystunum", "1507000000001002");
        IApp.putIntValue("yunautoUSP", "studykm", 2);
        IApp.putStringValue("yunautoUSP", "studydevnum", "1234567890123456");
        assertEquals(3, answer(screen, 17, 0x8604, "login.action").getByteExtra("result", (byte) 0));
    }

    /** Sends a sign-in (17) or sign-out (18) as the screens do; the broadcast of that action and state answers it. */
    private static Intent answer(Screen screen, int type, int command, String action) throws Exception {
        byte state = (byte) (type == 18 ? 2 : 1);
        Predicate<Intent> answer = i -> action.equals(i.getAction()) && i.getByteExtra("state", (byte) 0) == state;
        screen.answers.clear();
        BaseActivity.socketManager.sendLoginOrLogoutMsg(type, command);
        await(() -> screen.answers.stream().anyMatch(answer));
        return screen.answers.stream().filter(answer).findFirst().get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
