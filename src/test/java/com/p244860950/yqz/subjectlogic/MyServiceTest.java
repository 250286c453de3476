/*
 * Exercises MyService, which counts study time. The tests set the student's profile in yunautoUSP,
 * create the service with Robolectric and read the jhauto.action and jhwarmtips.action broadcasts
 * it sends. One test logs in, connects SocketManager and signs in through a getpicsuccess.action
 * broadcast, then drives the service's timer task by hand for ten minutes. The other closes one
 * gate at a time and checks that no timer task is made. Private fields are read by reflection, and
 * await idles the main looper for up to about five seconds.
 */
package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.socket.SocketManager;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/** The study-time service: it counts while the gates are met and uploads the time to the server. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent received for the two actions registered in setUp, oldest first; last() searches
     * it from the end.
     */
    private final List<Intent> sent = new ArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set only by the upload test, so tearDown stops it only when it is non-null.
     */
    private SocketManager link;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Local noon: the server's time then lies in the study hours (05:00-22:00) the service checks.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Same offset rule as in GetPicActivityTest: (48 - hour) % 24 - 12 always puts local time
        // at 12, e.g. UTC 15 gives 9 - 12 = -3 and local 12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((48 - hour) % 24 - 12)));
        IntentFilter filter = new IntentFilter("jhauto.action");
        filter.addAction("jhwarmtips.action");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        // A student of a school, card bound, subject 1 activated, with a platform number.
        IApp.putStringValue("yunautoUSP", "pttype", "1");
        IApp.putStringValue("yunautoUSP", "phonenumber", "13800000001");
        IApp.putStringValue("yunautoUSP", "studystunum", "1504000000001001");
        IApp.putIntValue("yunautoUSP", "studentn", 20001);
        IApp.putIntValue("yunautoUSP", "vgid", 1);
        IApp.putIntValue("yunautoUSP", "isjs", 1);
        // hascardid 0, isjh 1 and the studystunum above are the three values
        // countsNothingWhenAGateIsClosed changes, one per round.
        IApp.putIntValue("yunautoUSP", "hascardid", 0);
        IApp.putIntValue("yunautoUSP", "isjh", 1);
        IApp.putIntValue("yunautoUSP", "kmid", 1);
    }

    @After
    public void tearDown() {
        if (link != null) link.stopSocketManager();
        TimeZone.setDefault(zone);
    }

    @Test
    public void countsStudyTimeAndUploadsIt() throws Exception {
        DataObject login = new DataObject();
        login.put("phone", "13800000001");
        login.put("password", Utils.MD5.getMD5("abc123"));
        // The login must answer isok 1 before SocketManager is fetched. Then await waits until
        // getSocketConnect reports a connection.
        assertEquals(1, HttpURLConnectionParam.postRequest(app, "StuLogin", "LoginStu", login).getInt("isok"));
        link = SocketManager.getInstance(app);
        await(link::getSocketConnect);
        // Only create() is called here, so the first startCommand below is the first start the
        // service receives.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        // The photo is taken: the service signs the student in on the platform, which answers.
        app.sendBroadcast(new Intent("getpicsuccess.action"));
        // Idling delivers the broadcast on the main looper. The wait on isNoAnswer then ends once
        // the platform's answer has arrived.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !link.isNoAnswer);
        // The service's one-second timer, driven here: 5 minutes, the photo pause, 5 more.
        ((Timer) field(service.get(), "timer1")).cancel();
        TimerTask tick = field(service.get(), "timerTask");
        for (int minutes = 0; minutes < 10; minutes += 5) {
            // Each round sends pause false, with start id 0 and then 5, then runs the task 300
            // times. Two rounds make 600 runs, which the jhauto.action check reads as 00:10:00.
            service.withIntent(new Intent().putExtra("pause", false)).startCommand(0, minutes);
            for (int i = 0; i < 300; i++) tick.run();
        }
        await(() -> last("jhwarmtips.action") != null);
        // The warm-tips result must be 1. The time is read from the latest jhauto.action intent.
        assertEquals(1, last("jhwarmtips.action").getIntExtra("result", 0));
        assertEquals("00:10:00", last("jhauto.action").getStringExtra("jhtime"));
        service.destroy();
    }

    @Test
    public void countsNothingWhenAGateIsClosed() throws Exception {
        String inactive = app.getString(R.string.inactive);
        // Each row holds a key, the value that closes that gate, and the expected jhtime: the
        // inactive string for the two int keys, and 00:00:00 for studystunum.
        Object[][] gates = {{"hascardid", 1, inactive}, {"isjh", 0, inactive}, {"studystunum", "", "00:00:00"}};
        for (Object[] gate : gates) {
            // The values are Integer or String, so instanceof picks putIntValue or putStringValue.
            if (gate[1] instanceof Integer) IApp.putIntValue("yunautoUSP", (String) gate[0], (Integer) gate[1]);
            else IApp.putStringValue("yunautoUSP", (String) gate[0], (String) gate[1]);
            ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
            await(() -> last("jhauto.action") != null);
            assertEquals(gate[2], last("jhauto.action").getStringExtra("jhtime"));
            // A closed gate leaves timerTask null, so no counting was set up.
            assertNull(field(service.get(), "timerTask"));
            service.destroy();
            // setUp runs again to restore every key and the zone before the next row closes its
            // own gate. sent is emptied so last() cannot return an intent from the previous row.
            setUp();
            sent.clear();
        }
    }

    /**
     * Returns the newest intent with the action, or null if none has arrived.
     */
    private Intent last(String action) {
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so await returns at once when it already
        // holds. There are at most 500 rounds of idle plus a 10 ms sleep, about 5 s, and the final
        // assertTrue fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
