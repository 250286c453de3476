package com.p244860950.yqz.subjectlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.p244860950.yqz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** The skills guides: every entry opens a bundled page that ships in assets/htm. */
@RunWith(RobolectricTestRunner.class)
public class SkillsGuidesTest {

    /** Opens the page an entry started and checks it is a page with a title. */
    static void ships(Activity from) throws Exception {
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals("com.p244860950.yqz.webview.WebViewActivity", open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        try (InputStream page = from.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(url, new String(page.readAllBytes(), "UTF-8").contains("<h2>"));
        }
    }

    @Test
    public void everyGuideEntryOpensAShippedPage() throws Exception {
        for (String lesson : new String[]{"subjectlogic.LessonTwoCarSkillsActivity", "subjectlogic.LessonThreeCarSkillsActivity"}) {
            Activity a = Robolectric.buildActivity(BookingTest.ring(lesson)).setup().get();
            ListView rows = a.findViewById(lesson.contains("Two") ? R.id.lesson_car_skills_list : R.id.lesson_skills_list);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                shadowOf(rows).performItemClick(i);
                ships(a);
            }
        }
        for (String menu : new String[]{"subjectlogic.ProblemSolvingSkillsActivity", "subjectlogic.DrivingSkillsActivity"}) {
            Activity a = Robolectric.buildActivity(BookingTest.ring(menu)).setup().get();
            ViewGroup entries = (ViewGroup) ((ScrollView) ((ViewGroup) a.findViewById(R.id.toolbar_title).getParent().getParent()).getChildAt(1)).getChildAt(0);
            for (int i = 0; i < entries.getChildCount(); i++) {
                entries.getChildAt(i).performClick();
                ships(a);
            }
        }
    }
}
