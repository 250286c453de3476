/*
 * Opens the main tab activity as a logged-in student and walks the subject one and subject four
 * pages of the home fragment's ViewPager. On each it clicks practice, simulated exam, records and
 * exam rules, and reads the started intents with next, which skips the session screen the tabs
 * also start. The extras checked are questions_type 0 or 1, kmid 1 or 4, and the rules page's
 * title and bundled content.
 */
package com.p244860950.yqz.subjectlogic;

import static com.p244860950.yqz.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.p244860950.LoginAs;
import com.p244860950.myapp.application.IApp;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.bottomtab.TestBottomTabBaseActivity;
import com.p244860950.yqz.fragment.HomeFragment;
import com.p244860950.yqz.fragment.SubjectFourFragment;
import com.p244860950.yqz.fragment.SubjectOneFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The subject 1 and 4 tabs of 学车, reached as the app shows them: each opens its own question bank and exam rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IApp.class)
public class SubjectTabsTest {

    @After
    public void tearDown() {
        // A system property lasts for the whole JVM, so it is cleared to keep it out of later
        // tests.
        System.clearProperty("yqz.standin.now");
    }

    /** The next screen the tab started (the main tabs also open the session screen of their own). */
    static Intent next(Activity a) throws InterruptedException {
        Intent[] got = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumed; intents for
        // StudyInfoActivity are taken off the queue and skipped until another one arrives.
        idleUntil(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null && !got[0].getComponent().getClassName().endsWith("StudyInfoActivity"));
        return got[0];
    }

    @Test
    public void subjectOneAndFourOpenPracticeAndExamOfTheirSubject() throws Exception {
        StandIns.start();
        // Set before the first practice click, which goes through the server's time check.
        PracticeJobsTest.serverAt(10);
        // Granted up front so the activity runs with these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginAs.student("13800000001", "abc123");
        TestBottomTabBaseActivity a = Robolectric.setupActivity(TestBottomTabBaseActivity.class);
        HomeFragment home = null;
        // Stays null if the activity holds no HomeFragment, and the lookup of its child fragments
        // below would then throw.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) home = (HomeFragment) f;
        ViewPager subjects = a.findViewById(R.id.viewpager);
        Class<?>[] tabs = {SubjectOneFragment.class, SubjectFourFragment.class};
        // Subject one sits on page 0 and subject four on page 3; kms gives the kmid each records
        // screen should get, and questions_type is expected to be the loop index, 0 then 1.
        int[] pages = {0, 3}, kms = {1, 4};
        for (int t = 0; t < 2; t++) {
            subjects.setCurrentItem(pages[t]);
            View page = null;
            for (Fragment f : home.getChildFragmentManager().getFragments()) if (tabs[t].isInstance(f)) page = f.getView();
            // An effectively final copy, since the lambda below cannot use page, which is
            // reassigned.
            View tab = page;
            // Practice in order: once the study hours have loaded, the regulator's notice, then the server's time check.
            idleUntil(() -> {
                // Clicked again on every poll, because until the study hours have loaded the click
                // does not yet show the dialog.
                tab.findViewById(R.id.order_to_practice).performClick();
                Dialog notice = ShadowDialog.getLatestDialog();
                return notice != null && notice.isShowing() && notice.findViewById(R.id.confirm_button) != null;
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            Intent order = next(a);
            assertEquals(StudentTestActivity.class.getName(), order.getComponent().getClassName());
            assertEquals(t, order.getIntExtra("questions_type", -1));

            tab.findViewById(R.id.simulation_test).performClick();
            Intent exam = next(a);
            assertEquals(SimulationTestActivity.class.getName(), exam.getComponent().getClassName());
            assertEquals(t, exam.getIntExtra("questions_type", -1));
            tab.findViewById(R.id.test_records).performClick();
            assertEquals(kms[t], next(a).getIntExtra("kmid", 0));
            // 科目一考规 / 科目四考规: the subject's exam rules, on a page the app ships.
            tab.findViewById(R.id.section_test_gauge).performClick();
            Intent rules = next(a);
            // The expected title comes from a string resource, chosen by subject.
            assertEquals(a.getString(t == 0 ? R.string.section_test_gauge : R.string.section_four_gauge), rules.getStringExtra("title"));
            try (InputStream html = a.getAssets().open(rules.getStringExtra("url").replace("file:///android_asset/", ""))) {
                // Subject one's rules page must mention 100题 and subject four's 50题.
                assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains(new int[]{100, 50}[t] + "题"));
            }
        }
    }
}
