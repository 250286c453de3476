/*
 * Opens MyStudentDriverActivity for a logged-in student and checks the two views it chooses
 * between by the hascardid key. With 0, it fills in the name, licence and subject statuses, and
 * the subject-2 rating opens AppraiseActivity. With 1, it shows the no-school hint and keeps the
 * data view hidden. setUp logs in and sets studentn, and each test sets hascardid before building
 * the screen.
 */
package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.p244860950.LoginAs;
import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My driving progress (学车): from the server for a student of a school, a hint for one without. */
@RunWith(RobolectricTestRunner.class)
public class MyStudentDriverActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        LoginAs.student("13800000001", "abc123");
        IApp.putIntValue("yunautoUSP", "studentn", 20001);
    }

    @Test
    public void showsProgressAndOpensTheRatingOfTheLastPractice() throws Exception {
        IApp.putIntValue("yunautoUSP", "hascardid", 0);
        Activity screen = Robolectric.buildActivity(MyStudentDriverActivity.class).setup().get();
        // The name field filling in marks the arrival of the progress data, so the other fields
        // are read only after it.
        Screens.idleUntil(() -> text(screen, R.id.username).length() > 0);
        assertEquals("张伟", text(screen, R.id.username));
        assertEquals("C1驾驶证", text(screen, R.id.student_driver_level));
        assertEquals("已通过", text(screen, R.id.subject_one_status));
        assertEquals("学习中", text(screen, R.id.two_subjects_status));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.online_about_car_rl).getVisibility());
        // The subject-2 practice of the seed has ended and is not rated yet.
        screen.findViewById(R.id.km2_appraise_ll).performClick();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppraiseActivity.class.getName(), rate.getComponent().getClassName());
        // todayid 1 is the seeded practice handed to the rating screen.
        assertEquals(1, rate.getIntExtra("todayid", 0));
    }

    @Test
    public void withoutASchoolShowsTheHintAndAsksNothing() throws Exception {
        IApp.putIntValue("yunautoUSP", "hascardid", 1);
        Activity screen = Robolectric.buildActivity(MyStudentDriverActivity.class).setup().get();
        // No field is expected to fill in here, so the condition passed never becomes true.
        Screens.idleUntil(() -> false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_school).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.data_view).getVisibility());
        assertEquals("", text(screen, R.id.username));
        screen.findViewById(R.id.toolbar_left_btn).performClick();
        // Back gives RESULT_OK. assertNull confirms that no other screen was started, neither by
        // the back button nor by the hint.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
