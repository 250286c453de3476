/*
 * Runs StudyInfoActivity against StandIns with a logged-in student and a static socket manager
 * shared across tests. The first test starts the main tabs, follows the intent they fire to this
 * screen and checks the number kept when no session is found; the second connects the socket,
 * signs a coach and a student onto a car, then opens the screen, reads the session and ends it.
 * Both poll with await, which idles the main looper between checks.
 */
package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.p244860950.LoginAs;
import com.p244860950.myapp.application.BaseActivity;
import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The training session screen: opened by the main tabs, it keeps the platform numbers, shows the session and ends it. */
@RunWith(RobolectricTestRunner.class)
public class StudyInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        LoginAs.student("13800000001", "abc123");
        IApp.putStringValue("yunautoUSP", "phonenumber", "13800000001");
        // Cleared so each test begins with no stored student number; iscoach 0 marks the user as a
        // student.
        IApp.putStringValue("yunautoUSP", "studystunum", "");
        IApp.putIntValue("yunautoUSP", "iscoach", 0);
    }

    @After
    public void tearDown() {
        // socketManager is static and outlives the activity, so it is stopped and cleared here, or
        // the next test would find it still connected.
        if (BaseActivity.socketManager != null) BaseActivity.socketManager.stopSocketManager();
        BaseActivity.socketManager = null;
    }

    @Test
    public void theTabsOpenItAndItKeepsTheNumbersOfTheScan() throws Exception {
        // Each row holds a phone to log in with, the preference key checked, and the number
        // expected there afterwards.
        String[][] users = {{"13800000001", "studystunum", "1504000000001001"}, {"13900000001", "studycoachnum", "1504000000003201"}};
        for (String[] user : users) {
            LoginAs.student(user[0], "abc123");
            // Emptied first so the value read after the screen closes can only come from this run.
            IApp.putStringValue("yunautoUSP", user[1], "");
            TestBottomTabBaseActivity tabs = Robolectric.buildActivity(TestBottomTabBaseActivity.class).setup().get();
            // The tabs start this screen themselves on creation; the intent is replayed with its
            // own extras.
            Intent opened = shadowOf(tabs).getNextStartedActivity();
            assertEquals(StudyInfoActivity.class.getName(), opened.getComponent().getClassName());
            StudyInfoActivity session = Robolectric.buildActivity(StudyInfoActivity.class, opened).setup().get();
            // No session on the platform: the screen closes, the number kept for the scanner.
            await(session::isFinishing);
            assertEquals(user[2], IApp.getStringValue("yunautoUSP", user[1], ""));
        }
    }

    @Test
    public void showsTheSessionOnTheCarAndEndsIt() throws Exception {
        // Coach and student signed in on the car, as the scanner does it.
        StudyInfoActivity first = Robolectric.buildActivity(StudyInfoActivity.class).setup().get();
        // Its own reply first (its wait dialog closes then): coming after the sign-out below, it would
        // clear studycoachnum, and the coach's sign-out at the end would leave him on the car.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        first.connectSocket();
        // Messages are only sent once the socket reports connected.
        await(() -> BaseActivity.socketManager.getSocketConnect());
        IApp.putIntValue("yunautoUSP", "studykm", 2);
        IApp.putStringValue("yunautoUSP", "studydevnum", "1504100001");
        IApp.putStringValue("yunautoUSP", "studycoachnum", "1504000000003201");
        // iscoach is 1 for the first send and set back to 0 before the second, each with its own
        // number stored.
        IApp.putIntValue("yunautoUSP", "iscoach", 1);
        BaseActivity.socketManager.sendLoginOrLogoutMsg(1, 0x8601);
        IApp.putIntValue("yunautoUSP", "iscoach", 0);
        IApp.putStringValue("yunautoUSP", "studystunum", "1504000000001001");
        BaseActivity.socketManager.sendLoginOrLogoutMsg(17, 0x8604);
        // Screens.call queries the server for record id 1; a non-empty starttime means the session
        // has begun.
        await(() -> !Screens.call("cybeNor", "getCybeNor", "id", 1).getString("starttime").isEmpty());

        StudyInfoActivity session = Robolectric.buildActivity(StudyInfoActivity.class).setup().get();
        // The screen fills its fields from a reply, so the test waits for the plate before reading
        // the rest.
        await(() -> text(session, R.id.study_plantnum).equals("蒙D·A1234学"));
        assertEquals("科目二", text(session, R.id.study_km));
        assertEquals("王建国 • C1", text(session, R.id.study_coach_name));
        assertTrue(text(session, R.id.study_time).startsWith("学员登录时间\n"));
        session.findViewById(R.id.study_end).performClick();
        // The end button asks for confirmation; pressing ok is expected to end the session and
        // close the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        await(session::isFinishing);
        // Ending is expected to reset starttime to empty on the server.
        assertEquals("", Screens.call("cybeNor", "getCybeNor", "id", 1).getString("starttime"));
        IApp.putIntValue("yunautoUSP", "iscoach", 1);
        BaseActivity.socketManager.sendLoginOrLogoutMsg(2, 0x8602);
    }

    private static String text(StudyInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times, 10 ms apart, idling the main looper each time; the final
        // assertTrue calls done once more and fails if it is still false.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
