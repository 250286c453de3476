/*
 * Opens every entry of the skills screens and subject tabs and checks where each goes: ships takes
 * the intent an entry recorded, requires WebViewActivity, and opens the url's asset to find an
 * <h2>. Lesson lists are clicked row by row, the two menus child by child, and the two subject
 * fragments are hosted in a bare FragmentActivity. Each check consumes the started intent, so
 * every click is matched with its own page.
 */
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.p244860950.yqz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** The skills guides: every entry opens a bundled page that ships in assets/htm. */
@RunWith(RobolectricTestRunner.class)
public class SkillsGuidesTest {

    /** Opens the page an entry started and checks it is a page with a title. */
    static void ships(Activity from) throws Exception {
        Intent open = shadowOf(from).getNextStartedActivity();
        // The target is compared by class name string rather than by class.
        assertEquals("com.p244860950.yqz.webview.WebViewActivity", open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        try (InputStream page = from.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The url is the failure message, so a page without a heading is named in the report.
            assertTrue(url, new String(page.readAllBytes(), "UTF-8").contains("<h2>"));
        }
    }

    @Test
    public void everyGuideEntryOpensAShippedPage() throws Exception {
        for (String lesson : new String[]{"subjectlogic.LessonTwoCarSkillsActivity", "subjectlogic.LessonThreeCarSkillsActivity"}) {
            Activity a = Robolectric.buildActivity(Student.ring(lesson, Activity.class)).setup().get();
            // The two lesson screens use different list ids.
            ListView rows = a.findViewById(lesson.contains("Two") ? R.id.lesson_car_skills_list : R.id.lesson_skills_list);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                shadowOf(rows).performItemClick(i);
                ships(a);
            }
        }
        for (String menu : new String[]{"subjectlogic.ProblemSolvingSkillsActivity", "subjectlogic.DrivingSkillsActivity"}) {
            Activity a = Robolectric.buildActivity(Student.ring(menu, Activity.class)).setup().get();
            // The entries are reached through the layout: the toolbar title's grandparent, its
            // child at index 1 as a ScrollView, and that view's first child holding one clickable
            // view per entry; a change in that nesting breaks these casts.
            ViewGroup entries = (ViewGroup) ((ScrollView) ((ViewGroup) a.findViewById(R.id.toolbar_title).getParent().getParent()).getChildAt(1)).getChildAt(0);
            for (int i = 0; i < entries.getChildCount(); i++) {
                entries.getChildAt(i).performClick();
                ships(a);
            }
        }
    }

    /** The subject 2 and 3 tabs: their pages, skills, videos and booking entries. */
    @Test
    public void subjectTabsOpenTheirPagesAndScreens() throws Exception {
        // Per tab, the first two ids open bundled pages and the rest open screens named in opens
        // at index i minus 2; jiaxiaolianche_ll appears in both tabs.
        int[][] entries = {{R.id.section_two_gauge, R.id.examination_two_showed, R.id.student_two_driver_skills, R.id.jiaxiaolianche_ll},
                {R.id.section_two_test_gauge, R.id.examination_showed, R.id.student_driver_skills, R.id.jiaxiaolianche_ll, R.id.learning_video}};
        String[][] opens = {{"LessonTwoCarSkillsActivity", "PracticeCarAppointment2Activity"},
                {"LessonThreeCarSkillsActivity", "PracticeCarAppointment3Activity", "VideoListActivity"}};
        String[] tabs = {"SubjectNewTwoFragment", "SubjectNewThreeFragment"};
        for (int t = 0; t < 2; t++) {
            FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
            Fragment tab = Student.ring("fragment." + tabs[t], Fragment.class).getDeclaredConstructor().newInstance();
            // commitNow adds the fragment synchronously, so its views can be found straight after.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            ships(click(host, entries[t][0]));
            ships(click(host, entries[t][1]));
            for (int i = 2; i < entries[t].length; i++) {
                // peek checks the target without consuming it; the next line consumes it so the
                // following click's intent is next in the queue.
                assertTrue(shadowOf(click(host, entries[t][i])).peekNextStartedActivity().getComponent().getClassName().endsWith(opens[t][i - 2]));
                shadowOf(host).getNextStartedActivity();
            }
            click(host, R.id.kaochanglianche_ll);
            // This entry is expected to start nothing and instead show a dialog with this message.
            assertEquals("该功能暂未开通，敬请期待", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        }
    }

    /**
     * Returns the host so a click can be passed straight to ships or shadowOf.
     */
    static Activity click(Activity host, int id) {
        host.findViewById(id).performClick();
        return host;
    }
}
