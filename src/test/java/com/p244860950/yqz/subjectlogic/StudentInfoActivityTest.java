/*
 * Starts StudentInfoActivity with preference values already set and checks what it shows and
 * starts: a student with a stored number gets the scanner for the subject clicked, while a coach
 * with an empty number gets a dialog and no new screen.
 */
package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.p244860950.myapp.application.IApp;
import com.p244860950.yqz.R;
import com.p244860950.yqz.zxing.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Before scanning a car: the student picks subject 2 or 3, a coach signs in; both need their platform number. */
@RunWith(RobolectricTestRunner.class)
public class StudentInfoActivityTest {

    @Before
    public void setUp() {
        // Values seeded in the yunautoUSP preferences before each test; the screen reads sub to
        // build its licence line.
        IApp.putStringValue("yunautoUSP", "stuname", "张伟");
        IApp.putStringValue("yunautoUSP", "sub", "C1");
        IApp.putStringValue("yunautoUSP", "vgname", "赤峰安达驾校");
    }

    @Test
    public void studentWithHisNumberScansForTheSubjectHePicks() {
        IApp.putIntValue("yunautoUSP", "iscoach", 0);
        IApp.putStringValue("yunautoUSP", "studystunum", "1504000000001001");
        Activity screen = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
        // The licence line is sub followed by 驾驶证, so C1 gives C1驾驶证.
        assertEquals("C1驾驶证", ((TextView) screen.findViewById(R.id.student_type)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.coach_login_tv).getVisibility());
        screen.findViewById(R.id.student_subject_three).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Subject three must reach the scanner as kmtype 3; 0 is only the default when the extra
        // is absent.
        assertEquals(3, scan.getIntExtra("kmtype", 0));
    }

    @Test
    public void withoutHisNumberACoachIsSentToTheSchool() {
        IApp.putIntValue("yunautoUSP", "iscoach", 1);
        // An empty coach number is the case under test.
        IApp.putStringValue("yunautoUSP", "studycoachnum", "");
        Activity screen = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.student_login_ll).getVisibility());
        screen.findViewById(R.id.coach_login_tv).performClick();
        // Null means the click started no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }
}
