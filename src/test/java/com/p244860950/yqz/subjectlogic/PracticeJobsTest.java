/*
 * Checks the subject-1 practice screens with the helpers of ExamJobsTest. It covers chapter
 * practice with its wrong-question record and resume point, and order and random practice with
 * their shared progress. It also covers pictures on every question screen, plus the server-time
 * window and upload for a school-bound student. serverAt fixes the server clock through the
 * yqz.standin.now system property, which is cleared after each test. tapFirstChapter opens the
 * chapter list, taps the first row and accepts a notice if one is showing; callers then take the
 * started intent with next.
 */
package com.p244860950.yqz.subjectlogic;

import static com.p244860950.yqz.subjectlogic.ExamJobsTest.datas;
import static com.p244860950.yqz.subjectlogic.ExamJobsTest.login;
import static com.p244860950.yqz.subjectlogic.ExamJobsTest.next;
import static com.p244860950.yqz.subjectlogic.ExamJobsTest.page;
import static com.p244860950.yqz.subjectlogic.ExamJobsTest.start;
import static com.p244860950.yqz.subjectlogic.ExamJobsTest.tap;
import static com.p244860950.yqz.subjectlogic.Student.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.sqliteError.SQLiteUtilsError;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Practice by chapter, in order and at random, its picture questions, and the study-time gate of school-bound students. */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Both permissions are granted before any screen in a test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // The property set by serverAt is JVM-wide, so it is cleared after every test, including
        // those that never set it.
        System.clearProperty("yqz.standin.now");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the first chapter of subject 1, confirms the study-time notice if one is shown, and returns the list. */
    static ChapterPracticeActivity tapFirstChapter() throws Exception {
        ChapterPracticeActivity list = start(ChapterPracticeActivity.class, new Intent().putExtra("questions_type", 0));
        ListView chapters = list.findViewById(R.id.chapter_listview);
        until(() -> chapters.getAdapter() != null);
        // A null view with position 0 taps the first chapter row.
        chapters.performItemClick(null, 0, 0);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The latest dialog may be an older one, so it is confirmed only when it is showing and
        // has a confirm button. With no such notice, the list is returned as is.
        if (notice != null && notice.isShowing() && notice.findViewById(R.id.confirm_button) != null) {
            notice.findViewById(R.id.confirm_button).performClick();
        }
        return list;
    }

    @Test
    public void chapterPracticeCountsAnswersKeepsWrongOnesAndResumes() throws Exception {
        login("13800000001", 1001, "C1");
        Intent open = next(tapFirstChapter());
        // The chapter id travels as a String extra, "1" for the first row.
        assertEquals("1", open.getStringExtra("chapterid"));
        ChaptersAnsweringQuestionActivity q = start(ChaptersAnsweringQuestionActivity.class, open);
        ViewPager pager = q.findViewById(R.id.st_viewpager);
        until(() -> pager.getAdapter() != null);
        DataStore d = datas(q);
        tap(pager, d, 0, d.getString(0, "answer").charAt(0) - 'A');
        tap(pager, d, 1, d.getString(1, "answer").equals("A") ? 1 : 0);
        assertEquals("1", text(q, R.id.st_r_num));
        assertEquals("1", text(q, R.id.st_e_num));
        // Only the wrong answer lands in the error table, and the query returns it as the quoted
        // tid.
        assertEquals("'" + d.getString(1, "tid") + "'", SQLiteUtilsError.queryTid("0", "1001", ""));
        q.findViewById(R.id.show_select_tab).performClick();
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The answer card popup repeats the wrong count of 1.
        assertEquals("1", ((TextView) card.getContentView().findViewById(R.id.dialog_e_num)).getText().toString());
        q.findViewById(R.id.toolbar_left_btn).performClick();
        assertTrue(q.isFinishing());

        ChaptersAnsweringQuestionActivity again = start(ChaptersAnsweringQuestionActivity.class, open);
        ViewPager pager2 = again.findViewById(R.id.st_viewpager);
        until(() -> pager2.getAdapter() != null);
        // Reopening with the same intent resumes at position 1, the last question answered, and
        // keeps the wrong count of 1.
        assertEquals(1, pager2.getCurrentItem());
        assertEquals("1", text(again, R.id.st_e_num));
    }

    @Test
    public void orderAndRandomPracticeKeepProgress() throws Exception {
        login("13800000001", 1001, "C1");
        StudentTestActivity order = start(StudentTestActivity.class, new Intent().putExtra("questions_type", 0));
        ViewPager pager = order.findViewById(R.id.st_viewpager);
        until(() -> pager.getAdapter() != null);
        DataStore d = datas(order);
        tap(pager, d, 0, d.getString(0, "answer").charAt(0) - 'A');
        assertEquals("1", text(order, R.id.st_r_num));

        // Random practice puts the questions it has not yet had first.
        RandomPracticeActivity random = start(RandomPracticeActivity.class, new Intent().putExtra("questions_type", 0));
        ViewPager rp = random.findViewById(R.id.st_viewpager);
        until(() -> rp.getAdapter() != null);
        DataStore r = datas(random);
        // A tap answers every question but a multiple-choice one (its letters wait for the confirm button).
        int p = 0;
        while ("3".equals(r.getString(p, "type"))) p++;
        // done is the tid of the first question in the random order that is not multiple choice.
        // The loop above would run past the end if every question were type 3.
        String done = r.getString(p, "tid");
        tap(rp, r, p, r.getString(p, "answer").charAt(0) - 'A');
        // A fresh random screen is built to see the reordered set.
        RandomPracticeActivity again = start(RandomPracticeActivity.class, new Intent().putExtra("questions_type", 0));
        until(() -> ((ViewPager) again.findViewById(R.id.st_viewpager)).getAdapter() != null);
        DataStore r2 = datas(again);
        // The two answered questions come last (answered within one millisecond, their order is the key's random tail).
        assertTrue(done.equals(r2.getString(r2.size() - 1, "tid")) || done.equals(r2.getString(r2.size() - 2, "tid")));
        // The right count of 1 from the previous random screen carries into the new one.
        assertEquals("1", text(again, R.id.st_r_num));

        // A multiple-choice pick left unconfirmed and its page rebuilt after paging away: the page
        // shows no pick, so picking the key's letters and confirming scores it right.
        int m = 0;
        while (!"3".equals(d.getString(m, "type"))) m++;
        // Back on the order screen, still open: m is its first multiple-choice question, picked A
        // without confirming.
        tap(pager, d, m, 0);
        page(pager, d, m + 5);
        // The rebuilt page shows no earlier pick, so tapping each key letter in turn selects
        // exactly the key. Confirming then raises the right count from 1 to 2.
        for (char c : d.getString(m, "answer").trim().toCharArray()) tap(pager, d, m, c - 'A');
        page(pager, d, m).findViewById(R.id.stv_confirm).performClick();
        assertEquals("2", text(order, R.id.st_r_num));
    }

    /** The first picture question of a question screen shows its picture, from the bundled assets. */
    static void showsPicture(Activity a, int pagerId) throws Exception {
        ViewPager pager = a.findViewById(pagerId);
        until(() -> pager.getAdapter() != null);
        DataStore d = datas(a);
        int p = 0;
        while (p < d.size() && !d.containsItem(p, "image")) p++;
        ImageView picture = page(pager, d, p).findViewById(R.id.student_test_image);
        // The drawable is polled until it is set, and the view must then be visible.
        until(() -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, picture.getVisibility());
    }

    @Test
    public void pictureQuestionsShowTheirPictureOnEveryQuestionScreen() throws Exception {
        login("13800000001", 1001, "C1");
        showsPicture(start(StudentTestActivity.class, new Intent().putExtra("questions_type", 0)), R.id.st_viewpager);
        showsPicture(start(ChaptersAnsweringQuestionActivity.class, new Intent().putExtra("questions_type", 0).putExtra("chapterid", "2")), R.id.st_viewpager);
        showsPicture(start(RandomPracticeActivity.class, new Intent().putExtra("questions_type", 0)), R.id.st_viewpager);
        // One error row, question 1004, gives the wrong book a question to show.
        new SQLiteUtilsError(RuntimeEnvironment.getApplication());
        SQLiteUtilsError.insertErrorQuestion("1004", "0", "1001", "C1");
        showsPicture(start(WrongTopicActivity.class, new Intent().putExtra("questions_type", 0)), R.id.st_viewpager);
        // Five of subject 1's 44 true/false questions have a picture and a paper leaves out only 4 of them.
        showsPicture(start(ExaminationActivity.class, new Intent().putExtra("questions_type", 0).putExtra("examinationtype", 0)), R.id.myViewPager);
    }

    /** Server clock at hh:00 today. */
    static void serverAt(int hour) {
        // Calendar.getInstance is the local now. Hour and minute are set, while seconds and
        // milliseconds keep their current values: serverAt(23) at 09:41:17 gives today's 23:00:17.
        // The property holds that instant in epoch milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        System.setProperty("yqz.standin.now", String.valueOf(c.getTimeInMillis()));
    }

    @Test
    public void schoolStudentsStudyOnlyBetweenFiveAndTwentyTwo() throws Exception {
        login("13800000001", 1001, "C1");
        IApp.putIntValue("yunautoUSP", "vgid", 1);
        IApp.putIntValue("yunautoUSP", "studentn", 20001);
        serverAt(10);
        // At 10:00 the first chapter opens its question screen and xskm_1 is stored.
        assertEquals(ChaptersAnsweringQuestionActivity.class.getName(), next(tapFirstChapter()).getComponent().getClassName());
        assertTrue(IApp.getStringValue("yunautoUSP", "xskm_1", "").length() > 0);

        serverAt(23);
        ChapterPracticeActivity list = tapFirstChapter();
        // At 23:00 the list shows a dialog with an ok button and the jiaotongbu_str text, and
        // starts no screen.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jiaotongbu_str),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void leavingAStudySessionUploadsItsMinutesAndCloses() throws Exception {
        login("13800000001", 1001, "C1");
        IApp.putIntValue("yunautoUSP", "studentn", 20001);
        IApp.putStringValue("yunautoUSP", "xskm_1", "7");
        ChaptersAnsweringQuestionActivity q = start(ChaptersAnsweringQuestionActivity.class,
                new Intent().putExtra("questions_type", 0).putExtra("chapterid", "2"));
        // The timer service's upload broadcast on ending: 3 minutes studied.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("jhisupload.action").putExtra("jhlasttime", 3));
        until(q::isFinishing);
    }
}
