/*
 * Tests the question bank, the answer records and the wrong-question book through the static query
 * and insert methods of their SQLite helpers. open() constructs SQLiteUtils and SQLiteUtilsRecord
 * before each test, and the error book's helper is constructed inside its own test before use.
 * Expected counts such as 3 chapters, 174 questions and 111 random questions depend on the
 * contents of the bank.
 */
package com.p244860950.myapp.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.p244860950.myapp.sqliteError.SQLiteUtilsError;
import com.p244860950.myapp.sqliteRecord.SQLiteUtilsRecord;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.bean.Chapters;
import com.p244860950.yqz.bean.Questions;
import com.p244860950.yqz.bean.RandomQueation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The shipped question bank (assets db/yunauto.db), the answer records and the wrong-question book. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        // The objects are not kept; the static calls below rely on the constructors having run.
        new SQLiteUtils(app);
        new SQLiteUtilsRecord(app);
    }

    @Test
    public void chaptersHoldTheirQuestionsOfEachType() {
        // A bank older than the app would be deleted at every start.
        assertTrue(SQLiteUtils.queryDbVersonCode()[1] >= Utils.getVersionCode(app));
        List<Chapters> chapters = SQLiteUtils.queryChapter("b", "4");
        assertEquals(3, chapters.size());
        for (Chapters chapter : chapters) {
            List<Questions> questions = SQLiteUtils.queryChapterQuestions(chapter.getChapterid(), "coursebs");
            // A chapter's tinum is its question count as text, and it must match the number of
            // rows returned.
            assertEquals(Integer.parseInt(chapter.getTinum()), questions.size());
            Set<String> types = new HashSet<>();
            for (Questions q : questions) {
                types.add(q.getType());
                assertEquals("b", q.getSub());
                // Type 3 answers take two to four letters of A to D, type 1 only A or B, and any
                // other type exactly one of A to D. For example, "AC" passes for type 3 but fails
                // for type 2.
                assertTrue(q.getAnswer().matches(q.getType().equals("3") ? "[ABCD]{2,4}" : q.getType().equals("1") ? "[AB]" : "[ABCD]"));
            }
            assertEquals(Set.of("1", "2", "3"), types);
        }
        assertEquals(174, SQLiteUtils.queryAllQuesNum("coursec6s", "c6"));
    }

    @Test
    public void examTakesEachQuestionOnceWithTheNotDoneFirst() {
        List<Questions> exam = SQLiteUtils.queryExamination("coursecy", "2", 60);
        // Counting distinct ids shows the 60 picked questions hold no repeat.
        assertEquals(60, exam.stream().map(Questions::getTid).distinct().count());

        // Records question 1001 as done, so the priority query has one done question to set aside.
        SQLiteUtils.insertQuestion("1001", "0", "1", "1", "7", "B", "1");
        List<Questions> priority = SQLiteUtils.queryPriorityNotDoneExamination("coursecy", "1", 40);
        // 43 of the 44 true/false questions are not done: the paper of 40 leaves the done one out.
        assertEquals(40, priority.stream().map(Questions::getTid).filter(t -> !t.equals("1001")).distinct().count());
        List<RandomQueation> random = SQLiteUtils.queryRandomQuestion("coursecy", "0", "1", "7");
        // The random list has 111 entries. The first has no record, so its isRight is null, while
        // the last carries "1".
        assertEquals(111, random.size());
        assertNull(random.get(0).getIsRight());
        assertEquals("1", random.get(110).getIsRight());
    }

    @Test
    public void answerRecordsAndTheWrongQuestionBook() {
        // 1002 is stored twice, with a different third argument each time, and 1004 once under
        // chapter value "2".
        SQLiteUtilsRecord.insertQuestion("1002", "0", "1", "1", "7", "A", "0");
        SQLiteUtilsRecord.insertQuestion("1002", "0", "0", "1", "7", "B", "0");
        SQLiteUtilsRecord.insertQuestion("1004", "0", "1", "2", "7", "A", "0");
        // Chapter "1" counts one completed question, although 1002 was inserted twice.
        assertEquals(1, SQLiteUtilsRecord.queryChapterCompletedNum(0, "0", "7", "1"));
        assertEquals(1, SQLiteUtilsRecord.queryRightOrErrorNum(0, "0", "7", "0"));
        assertEquals(1, SQLiteUtilsRecord.queryRightOrErrorNum(0, "0", "7", "1"));
        // The lookup whose third argument is "0" finds the row from the second insert.
        assertEquals("0", SQLiteUtilsRecord.queryRecord("1002", "0", "0", "7").getIsright());

        new SQLiteUtilsError(app);
        // 1004 is added twice, yet queryTid lists it once.
        SQLiteUtilsError.insertErrorQuestion("1004", "0", "7", "C1");
        SQLiteUtilsError.insertErrorQuestion("1004", "0", "7", "C1");
        SQLiteUtilsError.insertErrorQuestion("1008", "0", "7", "C1");
        String tids = SQLiteUtilsError.queryTid("0", "7", "C1");
        // queryTid returns the ids quoted and comma-joined, the form queryRecordAll takes below.
        assertEquals("'1004','1008'", tids);
        assertEquals(2, SQLiteUtils.queryRecordAll("coursecy", tids).size());
        // delectErrorRecord takes the subject and chapter values in the opposite order to
        // insertErrorQuestion: "7", "0" against "0", "7".
        SQLiteUtilsError.delectErrorRecord("1004", "7", "0", "C1");
        assertEquals("'1008'", SQLiteUtilsError.queryTid("0", "7", "C1"));
    }
}
