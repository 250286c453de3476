/*
 * Drives the exam, wrong-question book and activation screens of a logged-in student end to end
 * with Robolectric, and checks what each screen shows and which screen it opens next. The static
 * helpers are shared with PracticeJobsTest. login writes the profile keys, start builds and sets
 * up an activity from an intent, and next pops the activity a screen started. datas, page and tap
 * reach into a question pager so a test can answer by question index. A question is found by
 * reading the screen's DataStore through reflection and matching page titles, so every screen
 * passed to these helpers must hold its questions in a field named datas.
 */
package com.p244860950.yqz.subjectlogic;

import static com.p244860950.yqz.subjectlogic.Student.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.sqliteError.SQLiteUtilsError;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.standin.StandIns;
import com.p244860950.yqz.R;
import com.p244860950.yqz.payactivate.PayActivateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Mock exams, the wrong-question book and ID-card activation, through their screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Logs in as a seeded student through the app's client (which keeps the token) and stores the profile keys the screens read. */
    static void login(String phone, int stuid, String sub) throws Exception {
        DataObject p = new DataObject();
        p.put("phone", phone);
        p.put("password", Utils.MD5.getMD5("abc123"));
        // The password is sent as the MD5 of the plain text. The assertion stops the test at once
        // unless the server answers isok 1, so the three profile keys below are written only after
        // a successful login.
        assertEquals(1, HttpURLConnectionParam.postRequest(RuntimeEnvironment.getApplication(), "StuLogin", "LoginStu", p).getInt("isok"));
        IApp.putStringValue("yunautoUSP", "pttype", "1");
        IApp.putIntValue("yunautoUSP", "stuid", stuid);
        IApp.putStringValue("yunautoUSP", "sub", sub);
    }

    /**
     * setClass fills in the target class on the caller's intent and returns that same intent, so
     * an intent taken from next() can be replayed as is. setup() takes the activity through
     * create, start and resume before it is returned.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Polls with until for a recorded start, then takes it. getNextStartedActivity removes the
     * intent it returns, so a later call yields the following start, not the same one again.
     */
    static Intent next(Activity a) throws InterruptedException {
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses. The activity
     * passed must therefore declare datas directly, or this throws NoSuchFieldException.
     */
    static DataStore datas(Activity a) throws Exception {
        Field f = a.getClass().getDeclaredField("datas");
        f.setAccessible(true);
        return (DataStore) f.get(a);
    }

    /** The pager page now showing question p (matched by its title). */
    static View page(ViewPager pager, DataStore datas, int p) throws Exception {
        // Jumping without smooth scroll and then idling the main looper lets the adapter build the
        // pages around the new position before the children are read.
        pager.setCurrentItem(p, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are not kept in position order, so the page is picked by its title. endsWith
        // lets the shown title carry extra text in front of the question's own title. If no child
        // matches, the AssertionError names the position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (((TextView) v.findViewById(R.id.stv_title)).getText().toString().endsWith(datas.getString(p, "title"))) return v;
        }
        throw new AssertionError("no page " + p);
    }

    /** Taps the option at letter index 0-3 of page p. */
    static void tap(ViewPager pager, DataStore datas, int p, int option) throws Exception {
        // Index 0 to 3 selects the layout for A to D. Any other index throws
        // ArrayIndexOutOfBoundsException before anything is clicked.
        int[] ids = {R.id.stv_a_lay, R.id.stv_b_lay, R.id.stv_c_lay, R.id.stv_d_lay};
        page(pager, datas, p).findViewById(ids[option]).performClick();
    }

    /**
     * Clicks ok on whichever dialog was shown last, so it must follow right after the action that
     * opens the confirmation.
     */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void mockExamHandsInScoreThenRecordsAndRankingShowIt() throws Exception {
        login("13800000001", 1001, "C1");
        SimulationTestActivity landing = start(SimulationTestActivity.class, new Intent().putExtra("questions_type", 0));
        landing.findViewById(R.id.act_simulation_mock_examinatin).performClick();
        // The landing button only starts the exam screen. The intent it produced is built here, so
        // the exam runs with the extras the landing screen chose.
        ExaminationActivity exam = start(ExaminationActivity.class, next(landing));
        ViewPager pager = exam.findViewById(R.id.myViewPager);
        until(() -> pager.getAdapter() != null);
        DataStore d = datas(exam);
        assertEquals(100, d.size());
        // First question right, second wrong: one point per right answer in subject 1.
        tap(pager, d, 0, d.getString(0, "answer").charAt(0) - 'A');
        // For the wrong pick, any key other than A gets option A (index 0), and a key of A gets B
        // (index 1).
        tap(pager, d, 1, d.getString(1, "answer").equals("A") ? 1 : 0);
        // The right and wrong counters move with each tap, before hand-in, so both read 1 after
        // the two taps.
        assertEquals("1", ((TextView) exam.findViewById(R.id.st_r_num)).getText().toString());
        assertEquals("1", ((TextView) exam.findViewById(R.id.st_e_num)).getText().toString());
        // Hand-in asks for confirmation first; the score intent exists only after the dialog's ok.
        exam.findViewById(R.id.submit).performClick();
        confirmDialog();
        Intent scores = next(exam);
        assertEquals(ScoresActivity.class.getName(), scores.getComponent().getClassName());
        // One right answer at one point gives score 1, and score_error counts the one wrong
        // answer.
        assertEquals(1, scores.getIntExtra("score", -1));
        assertEquals(1, scores.getIntExtra("score_error", -1));

        ScoresActivity result = start(ScoresActivity.class, scores);
        assertEquals("不合格", ((TextView) result.findViewById(R.id.scores_jige)).getText().toString());
        assertEquals("0.08%", ((TextView) result.findViewById(R.id.scores_over_percentage)).getText().toString());

        // The records list for kmid 1 is opened after hand-in, so its first row is the attempt
        // just handed in, worth 1 point.
        TestRecordsActivity records = start(TestRecordsActivity.class, new Intent().putExtra("kmid", 1));
        ListView list = records.findViewById(R.id.test_records_list);
        until(() -> list.getAdapter() != null);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("1分", ((TextView) newest.findViewById(R.id.test_records_fractions)).getText().toString());
        // The header score is only checked against a lower bound of 92, not against this attempt's
        // 1, so it is not read from the newest row.
        assertTrue(Integer.parseInt(((TextView) records.findViewById(R.id.test_record_score)).getText().toString()) >= 92);

        LeagueTableActivity ranking = start(LeagueTableActivity.class, new Intent().putExtra("kmid", 1));
        // The today tab is tapped before the rows are read. The loop scans every row because this
        // test does not fix the student's place in the ranking.
        ranking.findViewById(R.id.league_table_today).performClick();
        ListView rows = ranking.findViewById(R.id.league_table_list);
        until(() -> rows.getAdapter() != null);
        boolean found = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            found |= "张伟".equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.league_table_name)).getText().toString());
        }
        assertTrue(found);
    }

    @Test
    public void examPaperFollowsLicenceAndSubjectFourScoresTwoPointsEach() throws Exception {
        login("13800000001", 1001, "F");
        // questions_type 1 with examinationtype 0 opens the paper directly, without the landing
        // screen. The licence comes from the sub value F written by login.
        ExaminationActivity exam = start(ExaminationActivity.class, new Intent().putExtra("questions_type", 1).putExtra("examinationtype", 0));
        ViewPager pager = exam.findViewById(R.id.myViewPager);
        until(() -> pager.getAdapter() != null);
        DataStore d = datas(exam);
        // Subject 4 of D/E/F draws 20 true/false, 20 single and 10 multiple choice questions from coursees.
        String types = "";
        // Each type is one character, so for 50 questions the joined string must match the
        // pattern, which fixes both the counts and their order.
        for (int i = 0; i < d.size(); i++) types += d.getString(i, "type");
        assertTrue(types.matches("1{20}2{20}3{10}"));
        // A multiple-choice pick is still drawn after its page was swiped away and rebuilt.
        tap(pager, d, 40, 0);
        // Paging to 44 and then asking for 40 again means the image checked is the one on page 40
        // as rebuilt after paging away. a_blue is the drawable expected for a picked A.
        page(pager, d, 44);
        assertEquals(R.mipmap.a_blue, shadowOf(((ImageView) page(pager, d, 40).findViewById(R.id.stv_a_img)).getDrawable()).getCreatedFromResId());
        // Only question 0 is answered right and the multiple-choice pick is never confirmed, so at
        // two points a question the score is 2.
        tap(pager, d, 0, d.getString(0, "answer").charAt(0) - 'A');
        exam.findViewById(R.id.submit).performClick();
        confirmDialog();
        assertEquals(2, next(exam).getIntExtra("score", -1));
    }

    @Test
    public void wrongBookReviewsAndRemovesQuestions() throws Exception {
        login("13800000001", 1001, "C1");
        // An instance is created before the static insert and query calls are used.
        new SQLiteUtilsError(RuntimeEnvironment.getApplication());
        // Eight error rows, for questions 1001 to 1008. They use the same type "0", student 1001
        // and licence C1 as the login above, and the book opened with questions_type 0 must list
        // all eight.
        for (String tid : new String[]{"1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"}) {
            SQLiteUtilsError.insertErrorQuestion(tid, "0", "1001", "C1");
        }
        WrongTopicActivity book = start(WrongTopicActivity.class, new Intent().putExtra("questions_type", 0));
        ViewPager pager = book.findViewById(R.id.st_viewpager);
        until(() -> pager.getAdapter() != null);
        DataStore d = datas(book);
        assertEquals(8, d.size());
        // A multiple-choice option picked but not confirmed, then the page rebuilt after paging away.
        assertEquals("3", d.getString(2, "type"));
        // Index 1 is B. The page is then left without confirming.
        tap(pager, d, 2, 1);
        page(pager, d, 7);
        // After the rebuild, the answer area is GONE, so the unconfirmed pick was not kept as an
        // answer.
        assertEquals(View.GONE, page(pager, d, 2).findViewById(R.id.stv_downview).getVisibility());
        // The page shows no pick, so picking the key's letters and confirming scores it right.
        for (char c : d.getString(2, "answer").trim().toCharArray()) tap(pager, d, 2, c - 'A');
        page(pager, d, 2).findViewById(R.id.stv_confirm).performClick();
        // Confirming exactly the key's letters counts as one right answer.
        assertEquals("1", ((TextView) book.findViewById(R.id.st_r_num)).getText().toString());

        // remove_ll drops the question on screen from both the pager's DataStore and the error
        // table. The in-memory size and the comma-separated tid list therefore both fall from 8 to
        // 7.
        book.findViewById(R.id.remove_ll).performClick();
        assertEquals(7, d.size());
        assertEquals(7, SQLiteUtilsError.queryTid("0", "1001", "C1").split(",").length);
        // The last question removed from the picker: its counter shows the new last one.
        pager.setCurrentItem(6, false);
        book.findViewById(R.id.show_select_tab).performClick();
        // The picker is a PopupWindow, so its content view is taken from the application shadow,
        // not from the activity.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.dialog_remove_ll).performClick();
        assertEquals("6/6", ((TextView) picker.findViewById(R.id.dialog_st_num)).getText().toString());
    }

    @Test
    public void idCardBindsTheAccountToTheSchoolRoster() throws Exception {
        login("13800000004", 1003, "C1");
        PayActivateActivity activate = start(PayActivateActivity.class, new Intent());
        EditText card = activate.findViewById(R.id.input_id_card_num);
        card.setText("37010219980520445x");
        // The field turns a lowercase x into uppercase as it is typed.
        assertEquals("37010219980520445X", card.getText().toString());
        activate.findViewById(R.id.submit).performClick();
        // Each rejected number is told apart only by its toast: the first fails the validity
        // check, the second the format check.
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
        card.setText("370102199813204450");
        activate.findViewById(R.id.submit).performClick();
        assertEquals("身份证号码格式不正确！", ShadowToast.getTextOfLatestToast());

        card.setText("370102199805204450");
        activate.findViewById(R.id.submit).performClick();
        // vgid is polled with until; studentn is read only once vgid has become 3.
        until(() -> IApp.getIntValue("yunautoUSP", "vgid", 0) == 3);
        assertEquals(20003, IApp.getIntValue("yunautoUSP", "studentn", 0));
        assertEquals("您已经激活，无需再次操作！", ShadowToast.getTextOfLatestToast());

        // A second submit on the now bound account gives a different toast, which is polled for in
        // the same way.
        activate.findViewById(R.id.submit).performClick();
        until(() -> "您本账号已经绑定身份信息！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
